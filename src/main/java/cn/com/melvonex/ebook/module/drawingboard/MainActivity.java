/*
 * Receives a list of drawing-board beans from the launching intent's "list" extra. When the
 * add_draw view is clicked, it opens DrawingBoardMainActivity and passes the same list on under
 * the same key, so the list makes a round trip between the two screens.
 */
package cn.com.melvonex.ebook.module.drawingboard;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cn.com.melvonex.ebook.R;
import cn.com.melvonex.ebook.widget.drawview.bean.DrawingBoardBean;

import java.util.ArrayList;

public class MainActivity extends Activity implements View.OnClickListener{
    private static final String TAG = "MainActivity";
    private ArrayList<DrawingBoardBean> beans =null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        findViewById(R.id.add_draw).setOnClickListener(this);
        beans = new ArrayList<>();

        if (getIntent()!=null){
            // The extra replaces the empty list created just above.
            beans = getIntent().getParcelableArrayListExtra("list");

        }
    }

    @Override
    public void onClick(View v) {
        Intent intent=new Intent(this,DrawingBoardMainActivity.class);
        intent.putParcelableArrayListExtra("list",beans);
        startActivity(intent);
    }
}
