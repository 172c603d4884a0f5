/*
 * Shows the courses for one day on a gym screen. getInstance stores the day string in the
 * arguments. onAttach casts the host to GymInfoAcitivty, and onCreateView keeps only those entries
 * in the host's weekCourseItemBeans whose course date equals that string, then lists them. Tapping
 * a row opens course details with that course's id, and the empty layout is shown when nothing
 * matches.
 */
package plb.qdlcz.com.qmplb.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import plb.qdlcz.com.qmplb.R;
import plb.qdlcz.com.qmplb.course.activity.CourseInfoActivity;
import plb.qdlcz.com.qmplb.course.adapter.WeekCourseItemAdapter;
import plb.qdlcz.com.qmplb.course.bean.WeekCourseItemBean;
import plb.qdlcz.com.qmplb.gym.activity.GymInfoAcitivty;

public class WeekCourseFragment extends Fragment {
    private View view;
    private ListView listView;
    private WeekCourseItemAdapter adapter;
    private List<WeekCourseItemBean> weekCourseItemBeans;
    private String dayNum;
    private LinearLayout emptyView;
    private GymInfoAcitivty activity;
    private Context mContext;

    public static WeekCourseFragment getInstance(String day) {
        // The day string must match getCourseDate exactly, because the filter uses string
        // equality.
        WeekCourseFragment weekCourseFragment = new WeekCourseFragment();
        Bundle bundle = new Bundle();
        bundle.putString("day", day);
        weekCourseFragment.setArguments(bundle);
        return weekCourseFragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
        // Casting to GymInfoAcitivty throws ClassCastException if any other activity hosts this
        // fragment.
        activity = (GymInfoAcitivty) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.week_course_layout, container, false);
        Bundle args = getArguments();
        // Without arguments dayNum stays null; equals(null) is false, so the list stays empty and
        // the empty view shows.
        if (args != null)
            dayNum = args.getString("day");
        bindView();
        Log.i("dayNum", "" + dayNum);
        divideWeekCourse(dayNum);
        showListView(weekCourseItemBeans);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), CourseInfoActivity.class);
                // position indexes the filtered list, the same list handed to the adapter, so row
                // and course stay aligned.
                intent.putExtra("courseId", weekCourseItemBeans.get(position).getCourseId());
                startActivity(intent);
            }
        });
        return view;
    }

    private void bindView() {
        listView = (ListView) view.findViewById(R.id.list);
        emptyView = (LinearLayout) view.findViewById(R.id.emptyView);
        listView.setEmptyView(emptyView);
    }

    private void divideWeekCourse(String dayNum) {
        // Reads the host's full week list directly, so it must be filled before this fragment's
        // view is created; each entry needs a non-null course date.
        List<WeekCourseItemBean> wholeWeekCourseItemList = activity.weekCourseItemBeans;
        weekCourseItemBeans = new ArrayList<>();
        for (WeekCourseItemBean weekCourseItemBean : wholeWeekCourseItemList) {
            if (weekCourseItemBean.getCourseDate().equals(dayNum)) {
                weekCourseItemBeans.add(weekCourseItemBean);
            }
        }
    }

    private void showListView(List<WeekCourseItemBean> weekCourseItemBeans) {
        // The first call creates the adapter; later calls replace its data and attach it to the
        // list again.
        if (adapter == null) {
            adapter = new WeekCourseItemAdapter(mContext, weekCourseItemBeans);
            listView.setAdapter(adapter);
        } else {
            adapter.dataChanged(weekCourseItemBeans);
            listView.setAdapter(adapter);
        }
    }
}
