/*
 * Feeds a ListView with one row per card, showing its name, price, number sold and a background
 * chosen by card type. The host passes a first list and can swap it later through dataChanged,
 * after which the ListView redraws from the new list. Rows are recycled, with their child views
 * cached in a ViewHolder stored as the view's tag.
 */
package plb.qdlcz.com.qmplb.card.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import plb.qdlcz.com.qmplb.R;
import plb.qdlcz.com.qmplb.card.bean.VipCardBean;

public class VipCardAdapter extends BaseAdapter {
	/**
	 * Holds the caller's list object directly; every row lookup reads from it by position.
	 */
	private List<VipCardBean> mList;
	private Context context;
	public VipCardAdapter(Context context,List<VipCardBean> vipCardBeans ){
		this.context = context;
		this.mList = vipCardBeans;
	}
	public int getCount() {
		return mList.size();
	}

	public Object getItem(int position) {
		return mList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}
	/**
	 * Swaps the backing list reference and notifies the ListView, so rows are then read only from
	 * the new list.
	 */
	public void dataChanged(List<VipCardBean> beanList){
		mList =beanList;
		notifyDataSetChanged();
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		// Only a freshly inflated row runs the view lookups and stores the holder; a recycled row
		// gets its holder back from the tag.
		if(convertView==null){
			convertView = LayoutInflater.from(context).inflate(R.layout.vip_card_item, null);
			viewHolder = new ViewHolder();
			viewHolder.cardName = (TextView)convertView.findViewById(R.id.card_name);
			viewHolder.cardBuy = (TextView)convertView.findViewById(R.id.buy_card);
			viewHolder.cardMoney = (TextView)convertView.findViewById(R.id.card_money);
			viewHolder.cardSale = (TextView)convertView.findViewById(R.id.card_sale);
			viewHolder.cardBgLayout = (LinearLayout)convertView.findViewById(R.id.card_bg_layout);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder)convertView.getTag();
		}
		viewHolder.cardName.setText(mList.get(position).getCardName());
		viewHolder.cardMoney.setText("￥"+mList.get(position).getCardPrice());
		// The sold count follows a "sold:" label and is joined as the bean returns it.
		viewHolder.cardSale.setText("已售:"+mList.get(position).getSaleNum());
		String cardType = mList.get(position).getCardType();
		// Uses the same type-to-background mapping as the order rows. A null or unknown type keeps
		// the row's existing background.
		if("WEEK".equals(cardType)){
			viewHolder.cardBgLayout.setBackgroundResource(R.mipmap.card_week_bg);
		}else if("MONTH".equals(cardType)){
			viewHolder.cardBgLayout.setBackgroundResource(R.mipmap.card_month_bg);
		}else if("SEASON".equals(cardType)){
			viewHolder.cardBgLayout.setBackgroundResource(R.mipmap.card_season_bg);
		}else if("YEAR".equals(cardType)){
			viewHolder.cardBgLayout.setBackgroundResource(R.mipmap.card_year_bg);
		}
		return convertView;
	}

	class ViewHolder{
		private TextView cardName;
		private TextView cardBuy;
		private TextView cardMoney;
		private TextView cardSale;
		private LinearLayout cardBgLayout;
	}
}
