/*
 * Shows the launcher apps found by GetAllAppsUtil in a grid and opens the system uninstall screen
 * for the one tapped. init builds the adapter over showList. onResume refills that same list each
 * time the screen comes back, so an app removed in the system screen disappears from the grid. A
 * grid position indexes that list directly.
 */
package cn.com.melvonex.ebook.module.thirdapp;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import cn.com.melvonex.ebook.R;
import cn.com.melvonex.ebook.base.BaseActivity;
import cn.com.melvonex.ebook.bean.ThirdAppInfoBean;
import cn.com.melvonex.ebook.common.multibaseadapter.CommonAdapter;
import cn.com.melvonex.ebook.common.multibaseadapter.ViewHolder;
import cn.com.melvonex.ebook.widget.statelayout.StateLayout;

/**
 * 卸载第三方应用：列出手机安装的应用，点击后请系统卸载
 */
public class AppUninstall extends BaseActivity {

    private FrameLayout app_common_back;
    private TextView app_common_title;
    private GridView third_app_grid;
    private StateLayout stateLayout;
    private CommonAdapter<ThirdAppInfoBean> gridViewAdapter;
    private GetAllAppsUtil getAllAppsUtil;
    /**
     * The adapter holds this very list, so it is changed in place with clear and addAll and never
     * reassigned.
     */
    private List<ThirdAppInfoBean> showList = new ArrayList<>();

    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.third_app_activity);
    }

    @Override
    protected void findViewById() {
        app_common_back = (FrameLayout) findViewById(R.id.app_common_back);
        app_common_title = (TextView) findViewById(R.id.app_common_title);
        third_app_grid = (GridView) findViewById(R.id.third_app_grid);
        stateLayout = (StateLayout) findViewById(R.id.stateLayout);
    }

    @Override
    protected void setListener() {
        app_common_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        third_app_grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // This only asks the system to uninstall. The list is left alone here and is
                // rebuilt in onResume.
                Intent intent = new Intent(Intent.ACTION_DELETE, Uri.parse("package:" + showList.get(position).getPakageName()));
                startActivity(intent);
            }
        });
    }

    @Override
    protected void init() {
        app_common_title.setText("卸载");
        getAllAppsUtil = new GetAllAppsUtil(this);
        gridViewAdapter = new CommonAdapter<ThirdAppInfoBean>(getApplicationContext(), showList, R.layout.third_app_griditem) {
            @Override
            public void convert(ViewHolder holder, ThirdAppInfoBean bean, int position) {
                holder.setImageDrawable(R.id.third_app_icon, bean.getIcon());
                holder.setText(R.id.third_app_title, bean.getAppName());
            }
        };
        third_app_grid.setAdapter(gridViewAdapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 卸载后回到这里时重新读取已安装的应用
        showList.clear();
        // getAllAppsUtil and gridViewAdapter are created in init, which has to have run before the
        // first onResume. getDatas also returns system apps, one entry per package.
        showList.addAll(getAllAppsUtil.getDatas());
        gridViewAdapter.notifyDataSetChanged();
        // An empty result switches the StateLayout to its empty view instead of leaving a blank
        // grid.
        if (showList.isEmpty()) {
            stateLayout.showEmptyView();
        } else {
            stateLayout.showContentView();
        }
    }
}
