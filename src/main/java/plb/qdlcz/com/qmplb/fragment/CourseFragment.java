/*
 * Shows a paged, filterable list of courses and opens a course's detail screen when a row is
 * tapped. The filter state lives in the type fields. The four level tabs set levelType, and three
 * of the dropdowns set overallType, priceType and courseType. Each change calls getCourseList(1,
 * REFRESH), which empties the list and asks the server for page 1. Pull-to-refresh does the same
 * after a delay, while pull-up asks for curPage and appends the reply. Each reply is parsed into
 * CourseItemBean rows, added to courseItemBeans and handed to the adapter through showListView.
 */
package plb.qdlcz.com.qmplb.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.android.volley.VolleyError;
import com.cjj.MaterialRefreshLayout;
import com.cjj.MaterialRefreshListener;
import com.netease.scan.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import plb.qdlcz.com.qmplb.R;
import plb.qdlcz.com.qmplb.basic.DataOnly;
import plb.qdlcz.com.qmplb.course.activity.CourseInfoActivity;
import plb.qdlcz.com.qmplb.course.adapter.CourseItemAdapter;
import plb.qdlcz.com.qmplb.course.bean.CourseItemBean;
import plb.qdlcz.com.qmplb.login.bean.UserBean;
import plb.qdlcz.com.qmplb.net.NetAdressCenter;
import plb.qdlcz.com.qmplb.net.VolleyErrorParse;
import plb.qdlcz.com.qmplb.net.VolleyJsonListener;
import plb.qdlcz.com.qmplb.net.VolleyQuery;
import plb.qdlcz.com.qmplb.tools.dropdown.DropBean;
import plb.qdlcz.com.qmplb.tools.dropdown.DropdownButton;

public class CourseFragment extends Fragment {

    private TextView HeadeTitle;
    private ListView mListView;
    private CourseItemAdapter adapter;//课程列表适配器
    private List<CourseItemBean> courseItemBeans; //课程列表数据
    private MaterialRefreshLayout materialRefreshLayout;
    private UserBean userBean;
    private View view;

    private ListView mList;
    /**
     * Next page to ask for. A refresh resets it to 1, and each non-empty reply raises it by one,
     * so after page 1 returns rows a load-more asks for page 2.
     */
    private int curPage = 1;
    /**
     * Starts at 1 and grows by one on each empty reply. finishLoadMoreIfEnded acts only while it
     * equals 2, which is on the first empty reply.
     */
    private int count = 1;
    /**
     * isEnd is set by an empty reply and stays set. isLoadEnd makes load-more skip its request
     * while true, and pull-to-refresh clears it.
     */
    private boolean isEnd = false, isLoadEnd = false;

    //自定义下拉菜单
    private DropdownButton drop1, drop2, drop3, drop4;
    /**
     * Entries of the four dropdowns. A selected position indexes into the matching list, and that
     * entry's type string becomes a filter value.
     */
    private List<DropBean> item1Data, item2Data, item3Data, item4Data;

    //初中高级切分栏
    private LinearLayout allLevelLayout, primaryLevelLayout, middleLevelLayout, highLevelLayout;
    private TextView allLevelText, primaryLevelText, middleLevelText, highLevelText;
    private View allLevelLine, primaryLevelLine, middleLevelLine, highLevelLine;

    /**
     * Filter values that getCourseList sends as query parameters. Each one starts as ALL.
     */
    private String levelType = "ALL", departType = "ALL", priceType = "ALL", courseType = "ALL", overallType = "ALL";

    /**
     * Values for getCourseList's way argument: REFRESH starts over at page 1 with an empty list,
     * and any other value appends.
     */
    private static final String REFRESH = "REFRESH", MORE = "MORE";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.course_fragment_layout, container, false);
        // Runs after inflation because every lookup goes through view. Its setTabChoice(0) already
        // sends a page-1 request before the one sent below.
        bindView();
        userBean = new UserBean(getActivity());
        setReflash();
        getCourseList(1, REFRESH);
        return view;
    }

    private void bindView() {
        HeadeTitle = view.findViewById(R.id.header_title);
        HeadeTitle.setText("私教课");
        View footerView = LayoutInflater.from(getActivity()).inflate(R.layout.footer_view, null);
        mList = view.findViewById(R.id.list);
        mList.setDividerHeight(0);
        // The footer is the row after the last course, so its position equals
        // courseItemBeans.size(). The click handler further down relies on this to ignore it.
        mList.addFooterView(footerView);
        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if(position == courseItemBeans.size())
                {
                    return ;
                }
            }
        });

        //处理下拉控件
        drop1 = (DropdownButton) view.findViewById(R.id.item1);
        drop2 = (DropdownButton) view.findViewById(R.id.item2);
        drop3 = (DropdownButton) view.findViewById(R.id.item3);
        drop4 = (DropdownButton) view.findViewById(R.id.item4);
        initSpinerData();

        //处理等级菜单
        allLevelLayout = view.findViewById(R.id.all_level_layout);
        allLevelText = view.findViewById(R.id.all_level_tv);
        allLevelLine = view.findViewById(R.id.all_level_line);
        primaryLevelLayout = view.findViewById(R.id.primary_level_layout);
        primaryLevelLine = view.findViewById(R.id.primary_level_line);
        primaryLevelText = view.findViewById(R.id.primary_level_tv);
        middleLevelLayout = view.findViewById(R.id.middle_level_layout);
        middleLevelLine = view.findViewById(R.id.middle_level_line);
        middleLevelText = view.findViewById(R.id.middle_level_tv);
        highLevelLayout = view.findViewById(R.id.high_level_layout);
        highLevelText = view.findViewById(R.id.high_level_tv);
        highLevelLine = view.findViewById(R.id.high_level_line);

        // Highlights the all-levels tab at start. Like every tab change, this also requests page
        // 1.
        setTabChoice(0);
        allLevelLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setTabChoice(0);
            }
        });

        primaryLevelLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setTabChoice(1);
            }
        });

        middleLevelLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setTabChoice(2);
            }
        });

        highLevelLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setTabChoice(3);
            }
        });

        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() { //用户点击课程列表时，跳转到课程详情页面
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // With 5 courses the footer sits at position 5 and is ignored here.
                if (position >= courseItemBeans.size()) //最后一个是footerView
                {
                    return;
                }
                // The course id reaches CourseInfoActivity as the courseId extra.
                Integer course_id = courseItemBeans.get(position).getCourseId();
                Intent intent = new Intent(getActivity(), CourseInfoActivity.class);
                intent.putExtra("courseId", course_id);
                startActivity(intent);
            }
        });
    }

    /**
     * Resets all four tabs to grey text and a white underline, so setTabChoice only has to colour
     * the chosen tab.
     */
    private void clearTabChoice(){
        allLevelText.setTextColor(Color.parseColor("#808080"));
        primaryLevelText.setTextColor(Color.parseColor("#808080"));
        middleLevelText.setTextColor(Color.parseColor("#808080"));
        highLevelText.setTextColor(Color.parseColor("#808080"));
        allLevelLine.setBackgroundColor(Color.WHITE);
        primaryLevelLine.setBackgroundColor(Color.WHITE);
        middleLevelLine.setBackgroundColor(Color.WHITE);
        highLevelLine.setBackgroundColor(Color.WHITE);
    }

    private void setTabChoice(int choose){
        clearTabChoice();
        // 0 to 3 map to ALL, PRIMARY, MIDDLE and SENIOR. Any other value leaves every tab grey and
        // levelType unchanged but still reloads.
        switch (choose){
            case 0:{
                allLevelText.setTextColor(Color.parseColor("#05c58d"));
                allLevelLine.setBackgroundColor(Color.parseColor("#05c58d"));
                levelType = "ALL";
                break;
            }
            case 1:{
                primaryLevelText.setTextColor(Color.parseColor("#05c58d"));
                primaryLevelLine.setBackgroundColor(Color.parseColor("#05c58d"));
                levelType = "PRIMARY";
                break;
            }
            case 2:{
                middleLevelText.setTextColor(Color.parseColor("#05c58d"));
                middleLevelLine.setBackgroundColor(Color.parseColor("#05c58d"));
                levelType = "MIDDLE";
                break;
            }
            case 3:{
                highLevelText.setTextColor(Color.parseColor("#05c58d"));
                highLevelLine.setBackgroundColor(Color.parseColor("#05c58d"));
                levelType = "SENIOR";
                break;
            }
            default:break;
        }
        // Any tab click, even on the tab already chosen, reloads from page 1 with the current
        // levelType.
        getCourseList(1, REFRESH);
    }

    private void initSpinerData(){
        item1Data = new ArrayList<>();
        item2Data = new ArrayList<>();
        item3Data = new ArrayList<>();
        item4Data = new ArrayList<>();

        // Each DropBean pairs a shown label with the type string sent to the server.
        item1Data.add(new DropBean("综合排序", "ALL"));
        item1Data.add(new DropBean("最近", "NEARST"));
        item1Data.add(new DropBean("最新", "NEWEST"));
        drop1.setData(item1Data);
        drop1.setOnDropItemSelectListener(new DropdownButton.OnDropItemSelectListener() {
            @Override
            public void onDropItemSelect(int position) {
                overallType = item1Data.get(position).getType();
                getCourseList(1, REFRESH);
            }
        });

        item2Data.add(new DropBean("价格", "ALL"));
        item2Data.add(new DropBean("由高到低", "HTOL"));
        item2Data.add(new DropBean("由低到高", "LTOH"));
        drop2.setData(item2Data);
        drop2.setOnDropItemSelectListener(new DropdownButton.OnDropItemSelectListener() {
            @Override
            public void onDropItemSelect(int position) {
                // Picking position 2 here sets priceType to LTOH, and the list then reloads from
                // page 1.
                priceType = item2Data.get(position).getType();
                getCourseList(1, REFRESH);
            }
        });

        item3Data.add(new DropBean("类别", "ALL"));
        drop3.setData(item3Data);

        item4Data.add(new DropBean("全部筛选", "ALL"));
        item4Data.add(new DropBean("一对一", "ONE"));
        item4Data.add(new DropBean("一对二", "TWO"));
        item4Data.add(new DropBean("团课", "GROUP"));
        drop4.setData(item4Data);
        drop4.setOnDropItemSelectListener(new DropdownButton.OnDropItemSelectListener() {
            @Override
            public void onDropItemSelect(int position) {
                courseType = item4Data.get(position).getType();
                getCourseList(1, REFRESH);
            }
        });
    }

    /**
     * The first call creates the adapter and attaches it to the list. Later calls pass the new
     * list to dataChanged instead of building another adapter.
     */
    private void showListView(List<CourseItemBean> courseItemBeans) {
        if (adapter == null) {
            adapter = new CourseItemAdapter(getActivity(), courseItemBeans);
            mList.setAdapter(adapter);
        } else {
            adapter.dataChanged(courseItemBeans);
        }
    }

    private void setReflash() {
        materialRefreshLayout = (MaterialRefreshLayout) view.findViewById(R.id.refresh);
        materialRefreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {
            @Override
            public void onRefresh(final MaterialRefreshLayout materialRefreshLayout) {
                //refreshing...
                materialRefreshLayout.setIsOverLay(false);
                materialRefreshLayout.setWaveShow(false);
                Log.i("刷新：", "----->下拉刷新");
                // The delayed runnable runs on the looper of the thread that created this Handler,
                // the one delivering the refresh callback.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    public void run() {
                        // Clears the load-more block so paging can work again after a refresh.
                        isLoadEnd = false;
                        getCourseList(1, REFRESH);
                        // The refresh indicator closes as soon as getCourseList returns.
                        materialRefreshLayout.finishRefresh();
                    }
                }, 2000);
            }

            @Override
            public void onRefreshLoadMore(final MaterialRefreshLayout loadMoreLayout) {
                //loadMore...
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    public void run() {
                        if (!isLoadEnd) {
                            getCourseList(curPage, MORE);
                        }
                        // The load-more indicator is closed whether or not a request was sent.
                        materialRefreshLayout.finishRefreshLoadMore();
                    }
                }, 500);
                Log.i("刷新：", "----->上拉刷新");
            }
        });
    }

    /**
     * Closes the load-more indicator when a reply shows there is nothing more. Because count must
     * equal 2, only the first empty reply triggers this.
     */
    private void finishLoadMoreIfEnded() {
        if (isEnd && count == 2)
            materialRefreshLayout.finishRefreshLoadMore();
    }

    /**
     * 获取课程列表
     */
    public void getCourseList(int page_num,final String way) {
        Log.i("查询", "综合 - " + overallType + "  价格 - " + priceType + " 类别 - " + departType + " 课程 - " + courseType);
        // A refresh swaps in a new empty list and sets curPage back to 1 before sending, so the
        // reply's rows land in that list rather than after the old ones.
        if(way.equals(REFRESH)) //刷新
        {
            courseItemBeans = new ArrayList<>();
            curPage = 1;
        }

        String adress = NetAdressCenter.adress;
        String pageNumber = "pageNumber=" + page_num;
        String level = "&levelType=" + levelType; //课程等级
        String depart = "&departType=" + departType; //课程类别
        String price = "&priceType=" + priceType; //课程价格
        String oType = "&courseType=" + courseType; //课程类型
        String oCourse = "&overallType=" + overallType; //综合排序
        String lon= "&longti="+ DataOnly.longti;
        String lnt= "&latti="+ DataOnly.latti;
        // For page 1 with the primary tab, the query reads
        // pageNumber=1&levelType=PRIMARY&departType=ALL&priceType=ALL&courseType=ALL&overallType=ALL,
        // then the longti and latti values from DataOnly.
        String url = adress + "courseUser/getCourseList?" + pageNumber + level + depart + price + oType + oCourse + lon + lnt;
        VolleyQuery.findObjectByVolley(url, "getCourseList",
                new VolleyJsonListener(getActivity(), VolleyJsonListener.jsonListener, VolleyJsonListener.mErrorListener) {
                    @Override
                    public void onMySuccess(JSONObject result) {
                        try {
                            // getString throws JSONException when msg or data is missing. That
                            // sends the whole reply to the catch below and leaves the list as it
                            // was.
                            String msg = result.getString("msg");
                            String data = result.getString("data");
                            Log.i("课程数据", data);
                            int code = result.optInt("code");
                            if (code == 0) {
                                // data is parsed with fastjson as an array of CourseItemBean. A
                                // non-empty page is appended and moves curPage forward.
                                List<CourseItemBean> tempCourseItemBean = JSON.parseArray(data, CourseItemBean.class);
                                if (tempCourseItemBean.size() > 0) {
                                    courseItemBeans.addAll(tempCourseItemBean);
                                    curPage++;
                                    showListView(courseItemBeans);
                                } else {
                                    // An empty page marks the end of the data, and curPage stays
                                    // where it is.
                                    isEnd = true;
                                    count++;
                                    finishLoadMoreIfEnded();
                                    // An empty first page clears the old rows.
                                    if (page_num == 1) //刷新
                                    {
                                        courseItemBeans = new ArrayList<>();
                                        showListView(courseItemBeans);
                                    }
                                }
                            } else {
                                // A non-zero code leaves the list untouched and shows the server's
                                // msg instead.
                                ToastUtil.showToast(getActivity(), msg);

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onMyError(VolleyError error) {
                        // A reply can arrive after the fragment is detached. getActivity then
                        // returns null and no toast can be built.
                        if (getActivity() == null) return;
                        Toast.makeText(getActivity(), VolleyErrorParse.parseVolleyError(error), Toast.LENGTH_SHORT).show();
                    }
                });
    }
}
