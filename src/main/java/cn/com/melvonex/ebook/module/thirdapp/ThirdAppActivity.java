/*
 * Shows a grid of installed apps filtered by a server-supplied allow list, followed by an
 * uninstall tile. init builds the grid adapter over showList and calls getData, which asks for the
 * menu list by device brand with cache-first-then-request; the cache callback, or the network
 * callback when no cache was delivered, stores appMenuList and rebuilds showList by matching
 * installed package names against each item's app key. onResume reruns that matching whenever a
 * menu list is present, so apps installed or removed while away show up. Tapping a tile with flag
 * 1 or 2 launches its package, and any other flag, such as the uninstall tile's 3, opens
 * AppUninstall.
 */
package cn.com.melvonex.ebook.module.thirdapp;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.TextView;

import cn.com.melvonex.ebook.R;
import cn.com.melvonex.ebook.base.BaseActivity;
import cn.com.melvonex.ebook.bean.AppMenuBean;
import cn.com.melvonex.ebook.bean.AppMenuItemBean;
import cn.com.melvonex.ebook.bean.ThirdAppInfoBean;
import cn.com.melvonex.ebook.common.multibaseadapter.CommonAdapter;
import cn.com.melvonex.ebook.common.multibaseadapter.ViewHolder;
import cn.com.melvonex.ebook.common.util.GsonUtils;
import cn.com.melvonex.ebook.common.util.SystemUtil;
import cn.com.melvonex.ebook.config.HttpAPI;
import cn.com.melvonex.ebook.config.callback.StringHeadCallback;
import cn.com.melvonex.ebook.widget.statelayout.StateLayout;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

public class ThirdAppActivity extends BaseActivity {
    private FrameLayout app_common_back;
    private TextView app_common_title;
    private GridView third_app_grid;


    /**
     * The adapter holds this exact list, so it is only cleared and refilled in place, then the
     * adapter is notified.
     */
    private ArrayList<ThirdAppInfoBean> showList = new ArrayList<>();//要显示到页面上的list
    private CommonAdapter gridViewAdapter;
    private GetAllAppsUtil getAllAppsUtil;//获取手机安装app 帮助类
    private List<AppMenuItemBean> appMenuList = new ArrayList<>();  //服务器返回的应用list
    private ArrayList<ThirdAppInfoBean> thirdAppInfoBeanArrayList;

    private StateLayout stateLayout;
    /**
     * Set once a cached response has been shown; after that, network success is not applied and
     * network errors do not show the empty view.
     */
    private Boolean hasCache = false; //如果是缓存为真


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
    }

    @Override
    protected void init() {
        app_common_title.setText("第三方应用");
        getAllAppsUtil = new GetAllAppsUtil(this);
        gridViewAdapter = new CommonAdapter<ThirdAppInfoBean>(getApplicationContext(), showList, R.layout.third_app_griditem) {
            @Override
            public void convert(ViewHolder holder, ThirdAppInfoBean bean, int position) {
                holder.setImageDrawable(R.id.third_app_icon, bean.getIcon());
                holder.setText(R.id.third_app_title, bean.getAppName());
            }
        };
        third_app_grid.setAdapter(gridViewAdapter);
        third_app_grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ThirdAppInfoBean itemBean = showList.get(position);
                // The package name is used to get the app's launch intent from the package
                // manager.
                if (itemBean.getFlag() == 1 || itemBean.getFlag() == 2) {
                    Intent intent = getPackageManager().getLaunchIntentForPackage(itemBean.getPakageName());
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(ThirdAppActivity.this, AppUninstall.class);
                    startActivity(intent);
                }
            }
        });
        getData();


    }

    @Override
    protected void onResume() {
        super.onResume();

        //如果要根据服务器数据更新布局
        if (appMenuList != null && appMenuList.size() > 0) {
            //更新gridview数据
            if (thirdAppInfoBeanArrayList != null) {
                // The previous installed-app list is emptied before a fresh one is read from
                // getAllAppsUtil.
                thirdAppInfoBeanArrayList.clear();
            }
            thirdAppInfoBeanArrayList = (ArrayList<ThirdAppInfoBean>) getAllAppsUtil.getDatas();
            // Rebuilds the grid against the allow list kept from the last load.
            getWhiteList(thirdAppInfoBeanArrayList);
        }
    }

    /**
     * 按白名单筛选要显示的应用并追加卸载item
     *
     * @param all_apps 手机安装应用
     */
    private void getWhiteList(ArrayList<ThirdAppInfoBean> all_apps) {
        // Clearing first keeps repeated calls, such as one on each resume, from adding tiles
        // twice.
        showList.clear();
        matchWitheList(all_apps, appMenuList);
        //添加卸载item
        ThirdAppInfoBean uninstallInfoBean=new ThirdAppInfoBean("","卸载",getDrawable(R.mipmap.third_app_uninstall),3);
        // Appended after the matches, so the uninstall tile is always the last grid item; its
        // empty package name and flag 3 send taps to AppUninstall.
        showList.add(uninstallInfoBean);
        gridViewAdapter.notifyDataSetChanged();
    }

    /**
     * 根据白名单列表包名匹配app应用
     *
     * @param all_apps 手机安装应用
     * @param witheListPackageName 包名列表
     */
    private void matchWitheList(ArrayList<ThirdAppInfoBean> all_apps, List<AppMenuItemBean> witheListPackageName) {
        //应用匹配
        for (int i = 0; i < all_apps.size(); i++) {
            // Tiles follow the installed-app order, and an app is added once for each allow-list
            // entry whose app key equals its package name, so two equal keys give two tiles.
            for (int j = 0; j < witheListPackageName.size(); j++) {
                if (all_apps.get(i).getPakageName().equals(witheListPackageName.get(j).getAppKey())) {
                    showList.add(all_apps.get(i));
                }
            }
        }
    }

    /**
     * 获取服务器应用列表展现服务
     */
    public void getData() {
        // Hidden by whichever of the error, cache or success callbacks runs; the error path hides
        // it only when no cache was shown.
        showWhorlViewDialog("正在加载数据");
        String brand = SystemUtil.getDeviceBrand();
        // With FIRST_CACHE_THEN_REQUEST a stored response, if any, is delivered through
        // onCacheSuccess before the network request completes.
        OkGo.get(HttpAPI.getInstance().getAPPMENU_LIST()).tag(this)
                .cacheMode(CacheMode.FIRST_CACHE_THEN_REQUEST)
                .params("deviceBrand", brand)
                .execute(new StringHeadCallback() {

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        if (!hasCache) {
                            hideWhorlViewDialog();
                            stateLayout.showEmptyView();
                        }
                    }

                    @Override
                    public void onCacheSuccess(String s, Call call) {
                        hideWhorlViewDialog();
                        hasCache = true;
                        AppMenuBean appMenuBean = GsonUtils.jsonToBean(s, AppMenuBean.class);
                        // A null or empty result shows the empty view, and onResume then skips
                        // rebuilding the grid.
                        appMenuList = appMenuBean.getResult();
                        if (appMenuList != null && appMenuList.size() > 0) {
                            //展现服务
                            thirdAppInfoBeanArrayList = (ArrayList<ThirdAppInfoBean>) getAllAppsUtil.getDatas();
                            getWhiteList(thirdAppInfoBeanArrayList);
                            stateLayout.showContentView();
                        } else {
                            stateLayout.showEmptyView();
                        }

                    }

                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        hideWhorlViewDialog();
                        // When the cached list has already been rendered, the fresh network
                        // response is ignored for this screen.
                        if (!hasCache) {
                            AppMenuBean appMenuBean = GsonUtils.jsonToBean(s, AppMenuBean.class);
                            appMenuList = appMenuBean.getResult();
                            if (appMenuList != null && appMenuList.size() > 0) {
                                //展现服务
                                thirdAppInfoBeanArrayList = (ArrayList<ThirdAppInfoBean>) getAllAppsUtil.getDatas();
                                getWhiteList(thirdAppInfoBeanArrayList);
                                stateLayout.showContentView();
                            } else {
                                stateLayout.showEmptyView();
                            }
                        }
                    }

                });
    }
}
