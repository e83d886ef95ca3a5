/*
 * Shows one review resource passed in the launching intent as a serializable "bean" extra,
 * downloads it into the document cache on a worker thread, records the finished download in the
 * local database and opens it. The boolean status drives everything: true means idle, where the
 * button downloads or opens, and false means a download is running. onClick, onBackPressed, the
 * cancel dialog and the download callbacks all read or flip it. The callbacks post their view
 * updates through OkGo's delivery handler instead of touching views from the worker thread.
 * Leaving while idle returns result code 1001 with the saved file's name, and leaving or pausing
 * while busy goes through the cancel dialog.
 */
package cn.com.melvonex.ebook.module.review;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.melvonex.ebook.R;
import cn.com.melvonex.ebook.base.BaseActivity;
import cn.com.melvonex.ebook.bean.ReviewResourceItemBean;
import cn.com.melvonex.ebook.common.util.FileOpenUtils;
import cn.com.melvonex.ebook.common.util.FileUtils;
import cn.com.melvonex.ebook.common.util.NetUtils;
import cn.com.melvonex.ebook.common.util.ProgressListener;
import cn.com.melvonex.ebook.config.ENV;
import cn.com.melvonex.ebook.db.TDownFile;
import cn.com.melvonex.ebook.db.service.impl.DownFileService;

import com.lzy.okgo.OkGo;

import java.io.File;

public class ReviewResDownActivity extends BaseActivity implements View.OnClickListener {
    private FrameLayout app_common_back;//返回键
    private ImageView resDownImg;
    private TextView resDownTitle;
    private TextView resDownSize;
    private ProgressBar resDownBar;
    private Button resDownBtn;
    /**
     * True while no download is running; the success callback also uses it to ignore a result that
     * arrives after a cancel has set it back to true.
     */
    private boolean status;//设置下载 打开文本状态
    private Dialog cancelDialog;
    /**
     * Set true when the user leaves (back key or header back) and false when the button asks to
     * pause, so the dialog's confirm knows whether to also finish the activity.
     */
    private boolean isback;
    /**
     * Non-null only after a successful download; it switches the button from downloading to
     * opening and is reported back as the "filename" extra, and cancel() clears it again.
     */
    private  File localFile;
    private DownFileService downFileService;
    /**
     * Result code passed to setResult when leaving after a successful download.
     */
    private  final int OKDOWN=1001;
    private ReviewResourceItemBean reviewResourceItemBean;
    private int fileType=0;//文件类型 1 图片 2 音乐 3 视频 9 文档 0 其他
    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.review_resource_down);
    }

    @Override
    protected void findViewById() {
        app_common_back = (FrameLayout) findViewById(R.id.app_common_back);
        resDownImg=(ImageView)findViewById(R.id.review_resource_down_img) ;
        resDownTitle=(TextView)findViewById(R.id.review_resource_down_title);
        resDownSize=(TextView)findViewById(R.id.review_resource_down_size);
        resDownBar=(ProgressBar)findViewById(R.id.review_resource_down_bar);
        resDownBtn=(Button)findViewById(R.id.review_resource_down_btn);
    }

    @Override
    protected void setListener() {
        app_common_back.setOnClickListener(this);
        resDownBtn.setOnClickListener(this);
    }

    @Override
    protected void init() {
        downFileService=DownFileService.getService(this);
        status=true;
        initDialog();
        Intent intent=getIntent();
        // The bean carries the name, suffix, size and source used throughout; if it is null the
        // title, size and icon are left unset.
        reviewResourceItemBean= (ReviewResourceItemBean) intent.getExtras().getSerializable("bean");
        if(reviewResourceItemBean!=null){
            setImage();
            // This host file name is the name the download is saved under in the document cache,
            // and cancel() uses it to find and delete the partial file, so it must be set before
            // any download starts.
            reviewResourceItemBean.setHostFileName(FileUtils.getHostFileName(reviewResourceItemBean.getFileName(),1));
            resDownTitle.setText(reviewResourceItemBean.getFileName());
            resDownSize.setText(reviewResourceItemBean.getFileSize()) ;
        }
    }
    private void setImage(){
        // Lowercased once, so "PDF" matches the pdf branch; suffixes matching no branch keep
        // fileType 0 and get the generic icon.
        String suffix=reviewResourceItemBean.getSuffix().toLowerCase();
        if(suffix.equals("pdf")){
            resDownImg.setImageResource(R.mipmap.review_resource_pdf);
            fileType=9;
        }else if(suffix.equals("txt")){
            resDownImg.setImageResource(R.mipmap.review_resource_txt);
            fileType=9;
        }else if(suffix.equals("doc")||suffix.equals("docx")||suffix.equals("wps")){
            resDownImg.setImageResource(R.mipmap.review_resource_word);
            fileType=9;
        }else if(suffix.toLowerCase().equals("xls")||suffix.equals("xlsx")){
            resDownImg.setImageResource(R.mipmap.review_resource_xls);
            fileType=9;
        }else if(suffix.equals("png")||suffix.equals("jpg")||suffix.equals("jpeg")||suffix.equals("gif")){
            resDownImg.setImageResource(R.mipmap.review_resource_pic);
            fileType=1;
        }else if(suffix.equals("ppt")||suffix.equals("pptx")){
            resDownImg.setImageResource(R.mipmap.review_resource_ppt);
            fileType=9;
        }else if(suffix.equals("mp4")||suffix.equals("rmvb")||suffix.toLowerCase().equals("mkv")||suffix.equals("avi")){
            resDownImg.setImageResource(R.mipmap.review_resource_video);
            fileType=3;
        }else if(suffix.equals("mp3")||suffix.equals("wma")){
            // mp3 and wma reuse the video icon but are recorded as type 2.
            resDownImg.setImageResource(R.mipmap.review_resource_video);
            fileType=2;
        }else{
            resDownImg.setImageResource(R.mipmap.review_resource_other);
        }
    }
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.app_common_back:
                isback = true;
                if(status){
                    if(localFile!=null){
                        Intent data=getIntent();
                        data.putExtra("filename",localFile.getName());
                        // The caller gets code 1001 plus the saved file name only when something
                        // was downloaded; otherwise the activity finishes with no result set.
                        setResult(OKDOWN,data);
                    }
                    finish();
                }else{
                    if (!cancelDialog.isShowing()) {
                        cancelDialog.show();
                    }
                }
                break;
            case R.id.review_resource_down_btn:
                // Idle: open the already downloaded file, or start a download if the network is
                // available.
                if(status){
                    if(localFile!=null){
                        FileOpenUtils.openFile(getApplicationContext(),localFile.getAbsoluteFile());
                    }else{
                        if (NetUtils.isNetworkAvailable(getApplicationContext())) {
                            resDownBtn.setBackgroundResource(R.drawable.review_btn_unselector);
                            resDownBtn.setText("暂停");
                            // status goes false before the thread starts, so a second tap opens
                            // the pause dialog instead of starting another download.
                            status=false;
                            downFile();
                        } else {
                            Toast.makeText(getApplicationContext(), "网络异常，请检查网络设置！", Toast.LENGTH_SHORT).show();
                        }
                    }
                }else{
                    // Busy: tapping the button only asks to cancel, and isback false keeps the
                    // activity open after confirming.
                    isback = false;
                    if (!cancelDialog.isShowing()) {
                        cancelDialog.show();
                    }
                }
                break;
        }
    }

    /**
     * 下载文件
     */
    private Thread downThread;
    private void downFile(){
       resDownBar.setVisibility(View.VISIBLE);
       downThread =new Thread(){
           @Override
           public void run() {
               // Runs on the worker thread; the file is written to documentCache under the host
               // file name, and results come back through the listener below.
               FileUtils.fileDown(ENV.documentCache.getAbsolutePath(), reviewResourceItemBean.getHostFileName(), reviewResourceItemBean.getSrc(), new ProgressListener() {
                   @Override
                   public void downloadProgress(long finalSum, long total, float progress, long networkSpeed) {
                       OkGo.getInstance().getDelivery().post(new Runnable() {
                           @Override
                           public void run() {
                               // Scales the fraction by 100 and floors it, e.g. a progress of
                               // 0.456 becomes 45.
                               int pro = (int) Math.floor(progress * 100);
                               resDownBar.setProgress(pro);
                           }
                       });
                   }

                   @Override
                   public void Success(final File file) {
                       if (file.exists()) {
                          OkGo.getInstance().getDelivery().post(new Runnable() {
                              @Override
                              public void run() {
                                  // A cancel confirmed while this runnable was queued has already
                                  // set status true and deleted the file, so a late success is
                                  // dropped here rather than reviving the finished state.
                                  if (status || !file.exists()) {
                                      return;
                                  }
                                  localFile=file;
                                  // insertDB reads the fileType chosen in setImage along with the
                                  // bean fields, so the record matches the icon shown.
                                  insertDB();
                                  status=true;
                                  FileOpenUtils.openFile(getApplicationContext(),file.getAbsoluteFile());
                                  resDownBar.setVisibility(View.GONE);
                                  resDownBtn.setBackgroundResource(R.drawable.review_btn_selector);
                                  resDownBtn.setText("打开");
                              }
                          });
                       }
                   }

                   @Override
                   public void Fail() {
                       // status is reset on the callback's own thread before the posted UI reset
                       // runs, so the next tap counts as idle even before the toast shows.
                       status=true;
                       OkGo.getInstance().getDelivery().post(new Runnable() {
                           @Override
                           public void run() {
                               Toast.makeText(getApplicationContext(), "下载失败", Toast.LENGTH_SHORT).show();
                               resDownBtn.setBackgroundResource(R.drawable.review_btn_selector);
                               resDownBtn.setText("下载");
                               resDownBar.setVisibility(View.GONE);
                           }
                       });
                   }
               });
           }
       };
        downThread.start();
    }

    /**
     * 下载完成后插入数据库
     */
    public void  insertDB(){
        TDownFile tDownFile=new TDownFile();
        tDownFile.setFilename(reviewResourceItemBean.getFileName());
        tDownFile.setSrc(reviewResourceItemBean.getSrc());
        tDownFile.setFile_size(reviewResourceItemBean.getFileSize());
        tDownFile.setHost_name(reviewResourceItemBean.getHostName());
        // Stored as the string form of fileType, e.g. "9" for a pdf.
        tDownFile.setFile_type(fileType+"");
        tDownFile.setLesson_name(reviewResourceItemBean.getLessonName());
        tDownFile.setCreated_time(reviewResourceItemBean.getCreatedTime());
        tDownFile.setHost_filename(reviewResourceItemBean.getHostFileName());
        downFileService.insertSubject(tDownFile);
    }

    /**
     * 初始化退出操作dialog
     */
    public void initDialog() {
        // Built once; init() calls it before any click can show the dialog.
        if (cancelDialog == null) {
            cancelDialog = new Dialog(this, R.style.dialog);
            View view_custom = getLayoutInflater().inflate(R.layout.review_resource_down_dialog, null);
            cancelDialog.setCancelable(true);
            cancelDialog.setContentView(view_custom);
            Button dialog_submit = (Button) view_custom.findViewById(R.id.dialog_submit);
            Button dialog_cancel = (Button) view_custom.findViewById(R.id.dialog_cancel);
            dialog_submit.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // The download ended (success or failure) while the dialog was up, so there is
                    // nothing to cancel: just close it and, if leaving, go through onBackPressed,
                    // which finishes and reports any downloaded file.
                    if (status) {
                        cancelDialog.dismiss();
                        if (isback) {
                            onBackPressed();
                        }
                        return;
                    }
                    // Otherwise stop the download, remove the partial file and return the button
                    // to its download state; leaving at this point finishes without setting a
                    // result.
                    cancel();
                    status=true;
                    resDownBtn.setBackgroundResource(R.drawable.review_btn_selector);
                    resDownBtn.setText("下载");
                    resDownBar.setProgress(0);
                    resDownBar.setVisibility(View.GONE);
                    cancelDialog.dismiss();
                    if (isback) {
                        finish();
                    }
                }
            });
            dialog_cancel.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    cancelDialog.dismiss();
                }
            });
        }
    }
    @Override
    public void onBackPressed() {
        // Same rule as the header back button: leave freely when idle, confirm through the dialog
        // while downloading.
        isback = true;
        if (status) {
            if(localFile!=null){
                Intent data=getIntent();
                data.putExtra("filename",localFile.getName());
                setResult(OKDOWN,data);
            }
            finish();
        } else {
            if (!cancelDialog.isShowing()) {
                cancelDialog.show();
            }
        }
    }

    private void cancel(){
       try {
           if (downThread !=null){
               // Whatever the thread does after the interrupt, the dialog sets status true right
               // after this returns, so any later success callback is ignored.
               downThread.interrupt();
               // Same directory and name the download writes to, so the partly written file is
               // removed and localFile cleared with it.
               File file=new File(ENV.documentCache.getAbsolutePath(),reviewResourceItemBean.getHostFileName());
               if(file.exists()){
                  file.delete();
                   localFile=null;
               }
           }
       } catch (Exception e) {
           e.printStackTrace();
       }
    }
}
