/*
 * Feeds a ListView with one row per card order, showing the card name, card price, order total,
 * creation time and a background chosen by card type. The host builds it with a first list and can
 * later swap in another list through dataChanged. getCount, getItem and getView all read whichever
 * list is current, so that list must not be null when the ListView asks for rows. Row views are
 * inflated once and then recycled, with their child views cached in a ViewHolder stored as the
 * view's tag.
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
import plb.qdlcz.com.qmplb.card.bean.CardOrderBean;

public class CardOrderItemAdapter extends BaseAdapter {
	/**
	 * Holds the caller's list object itself, not a copy, so the caller's later changes to that
	 * list appear on the next redraw.
	 */
	private List<CardOrderBean> mList;
	private Context context;
	public CardOrderItemAdapter(Context context,List<CardOrderBean> cardOrderBeans ){
		this.context = context;
		this.mList = cardOrderBeans;
	}
	public int getCount() {
		return mList.size();
	}

	public Object getItem(int position) {
		return mList.get(position);
	}

	public long getItemId(int position) {
		// The position doubles as the id, so an id stays stable only while the list order stays
		// the same.
		return position;
	}
	/**
	 * Replaces the backing list and asks the ListView to redraw. Passing the same list object
	 * again still triggers a refresh.
	 */
	public void dataChanged(List<CardOrderBean> beanList){
		mList =beanList;
		notifyDataSetChanged();
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		// A null convertView means no recycled row is available, so a new row is inflated and its
		// children are looked up once. Otherwise the holder cached in the tag is reused, which
		// avoids findViewById on every scroll.
		if(convertView==null){
			convertView = LayoutInflater.from(context).inflate(R.layout.card_order_item, null);
			viewHolder = new ViewHolder();
			viewHolder.cardName = (TextView)convertView.findViewById(R.id.card_name);
			viewHolder.cardBuy = (TextView)convertView.findViewById(R.id.buy_card);
			viewHolder.cardMoney = (TextView)convertView.findViewById(R.id.card_money);
			viewHolder.cardSale = (TextView)convertView.findViewById(R.id.card_sale);
			viewHolder.cardBgLayout = (LinearLayout)convertView.findViewById(R.id.card_bg_layout);
			viewHolder.orderTime = (TextView)convertView.findViewById(R.id.order_time);
			viewHolder.orderMoney = (TextView)convertView.findViewById(R.id.order_money);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder)convertView.getTag();
		}
		viewHolder.cardName.setText(mList.get(position).getCardName());
		// Amounts are shown exactly as the bean returns them, with a ￥ sign in front. No
		// formatting or rounding is applied, and the order amount is labelled as the total.
		viewHolder.cardMoney.setText("￥"+mList.get(position).getCardPrice());
		viewHolder.orderMoney.setText("共计:￥"+mList.get(position).getOrderMoney());
		// String.valueOf shows the creation value as the bean returns it, with no date formatting.
		viewHolder.orderTime.setText(String.valueOf(mList.get(position).getCreatedAt()));
		String cardType = mList.get(position).getCardType();
		// Putting the constant first in equals keeps a null card type from throwing. Any type
		// other than the four listed leaves the layout's current background unchanged; on a
		// recycled row, that is the background set for the row it last showed.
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

	/**
	 * Caches a row's child views so that a recycled row skips the lookups.
	 */
	class ViewHolder{
		private TextView cardName;
		private TextView cardBuy;
		private TextView cardMoney;
		private TextView cardSale;
		private LinearLayout cardBgLayout;
		private TextView orderTime;
		private TextView orderMoney;
	}
}
