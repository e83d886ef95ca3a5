/*
 * Layout that shows a block of text with a toggle area. A click on the text or on the hint area
 * hides or reveals the text and swaps the toggle icon. A toggle starts doAnimation, whose
 * background thread sends timed messages to a handler on the constructing thread. Each step
 * message only redraws the text view, and a final message applies the end state: either the text
 * hidden with the dropdown icon, or the packup icon. After resetState, isShrink true means the
 * text is currently shown, and each toggle flips the flag as soon as its animation starts. Callers
 * use setText and then resetState, which waits for the first text's line count before deciding
 * whether the text is clickable.
 */
package cn.com.melvonex.ebook.widget.textviewexpandable;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.melvonex.ebook.R;

/**
 * 自定义TextView,实现文字的展开和收缩的动画效果
 */
public class TextViewExpandableAnimation extends LinearLayout implements View.OnClickListener {

    /**
     * 展开的行数默认5行
     */
    private int expandLines;
    /**
     * 只能在代码改变，不能在xml中修改
     */
    private CharSequence textContent;
    /**
     * 设置或关闭图标
     */
    private Drawable drawableShrink, drawableExpand;
    private int textContentColor;
    private float textContentSize;

    private ImageView ques_explan_img;
    private TextView textView;
    private RelativeLayout tvState;
    /**
     * 默认状态时关闭图片的
     */
    private boolean isShrink = false;
    /**
     * 判断是否是第一次设置文本内容
     */
    private boolean isInitTextView = true;
    /**
     * Read from getLineCount in setText; for the first text, once it has been laid out.
     */
    private int textLines;
    /**
     * True while the line count of the first text is still waiting for layout.
     */
    private boolean linesPending;
    /**
     * 动画执行间断时间，默认22毫秒
     */
    private int sleepTime = 22;
    private Thread thread;

    /**
     * initValue runs before inflation because initView applies the color and size it reads.
     * Listeners are attached last, once the child views exist.
     */
    public TextViewExpandableAnimation(Context context, AttributeSet attrs) {
        super(context, attrs);
        initValue(context, attrs);
        initView(context);
        initClick();
    }

    private void initValue(Context context, AttributeSet attrs) {
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.TextViewExpandableAnimation);
        // Attributes are read by index in the styleable array. When absent, expandLines defaults
        // to 5 and the text size to 18 pixels.
        expandLines = ta.getInteger(0, 5);
        drawableShrink = ta.getDrawable(1);
        drawableExpand = ta.getDrawable(2);
        textContentColor = ta.getColor(4, ContextCompat.getColor(context, R.color.color_333333));
        textContentSize = ta.getDimension(5, 18);
        ta.recycle();
    }

    private void initView(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.layout_textview_expand_animation, this);
        textView = (TextView) findViewById(R.id.tv_expand_text_view_animation);
        textView.setTextColor(textContentColor);
        // The size is set on the Paint directly, as a pixel value.
        textView.getPaint().setTextSize(textContentSize);
        tvState = (RelativeLayout) findViewById(R.id.tv_expand_text_view_animation_hint);
        ques_explan_img = (ImageView) findViewById(R.id.ques_explan_img);
    }

    private void initClick() {
        textView.setOnClickListener(this);
        tvState.setOnClickListener(this);
    }

    /**
     * The content is stored on every call. Later texts read getLineCount right after setText. A
     * null argument throws from toString.
     */
    public void setText(CharSequence charSequence) {
        textContent = charSequence;
        textView.setText(charSequence.toString());
        if (!isInitTextView) {
            textLines = textView.getLineCount();
        } else {
            // The first text is not laid out yet, so its line count is read after layout.
            isInitTextView = false;
            linesPending = true;
            textView.post(new Runnable() {
                @Override
                public void run() {
                    textLines = textView.getLineCount();
                    linesPending = false;
                }
            });
        }
    }

    //通过Handler发送消息进行动画
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        // Runs on the looper of the thread that created this view, so all view changes requested
        // by doAnimation's worker thread happen here. Step messages only invalidate the text, and
        // the closing message chooses one of the two end states.
        public void handleMessage(Message msg) {
            if (WHAT == msg.what) {
                textView.invalidate();
            } else if (WHAT_ANIMATION_END == msg.what) {
                setExpandState(msg.arg1);
            } else if (WHAT_EXPAND_ONLY == msg.what) {
                changeExpandState(msg.arg1);
            }
            super.handleMessage(msg);
        }
    };

    private final int WHAT = 2;
    private final int WHAT_ANIMATION_END = 3;
    private final int WHAT_EXPAND_ONLY = 4;

    /**
     * Starts a new thread on each call. Moving from startIndex toward endIndex, it sleeps
     * sleepTime ms and sends one WHAT message per line, then sends one closing message of the
     * given type. Example: going from 5 to 12 at the default 22 ms sends 7 steps carrying 6
     * through 12, about 154 ms in all, then the closing message with 12. Equal indices send only
     * the closing message, at once.
     */
    private void doAnimation(final int startIndex, final int endIndex, final int what) {
        thread = new Thread(new Runnable() {
            public void run() {
                //逐行显示一行,从打开的收缩状态:从指定显示的收缩行数 至 文字内容的行数
                if (startIndex < endIndex) {
                    for (int index = startIndex; index < endIndex; ) {
                        // The index is incremented before use, so the last step carries endIndex
                        // itself.
                        Message msg = handler.obtainMessage(WHAT, ++index, 0);
                        //休眠一段时间,实现动画效果
                        try {
                            // An interrupt only cuts the current pause short. The loop still sends
                            // every remaining step.
                            Thread.sleep(sleepTime);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        //发送消息
                        handler.sendMessage(msg);
                    }
                }
                //逐行显示一行,关闭的展开收缩状态:从文字内容的行数 至 指定显示的收缩行数
                else if (startIndex > endIndex) {
                    for (int index = startIndex; index > endIndex; ) {
                        Message msg = handler.obtainMessage(WHAT, --index, 0);
                        //休眠一段时间
                        try {
                            Thread.sleep(sleepTime);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        //发送消息
                        handler.sendMessage(msg);
                    }
                }
                // Sent after all steps from the same thread, so the handler receives it after them
                // in queue order.
                Message msg = handler.obtainMessage(what, endIndex, 0);
                handler.sendMessage(msg);
            }
        });
        thread.start();
    }

    /**
     * End state for the hiding direction: the text is removed from the layout and the toggle shows
     * the dropdown icon.
     */
    private void changeExpandState(int index) {
        //隐藏文字内容
        textView.setVisibility(View.GONE);
        //修改右下角的按钮为关闭状态
        ques_explan_img.setBackgroundResource(R.mipmap.card_item_dropdown);
    }

    /**
     * End state for the showing direction. The text was already made visible before the animation
     * began.
     */
    private void setExpandState(int index) {
        //修改右下角的按钮为展开状态
        ques_explan_img.setBackgroundResource(R.mipmap.card_item_packup);
    }

    //文字行数不大于收缩行数时,不给添加任何点击事件
    private void doNotExpand() {
        // Only the text loses its listener; the hint area keeps its click listener and can still
        // toggle.
        textView.setOnClickListener(null);
    }

    /**
     * The listener receives the flag after clickImageToggle has flipped it, so it gets true when
     * the text has just been shown.
     */
    public void onClick(View v) {
        if (v.getId() == R.id.tv_expand_text_view_animation_hint || v.getId() == R.id.tv_expand_text_view_animation) {
            clickImageToggle();
            //对外的接口
            if (onStateChangeListener != null) {
                onStateChangeListener.onStateChange(isShrink);
            }
        }
    }

    //点击按钮的改变逻辑
    private void clickImageToggle() {
        // While the text is shown, the steps run from expandLines up to textLines and end by
        // hiding it. Otherwise the text is made visible first, so the steps redraw it, and then
        // they run from textLines down to expandLines.
        if (isShrink) {
            doAnimation(expandLines, textLines, WHAT_EXPAND_ONLY);
        } else {
            textView.setVisibility(View.VISIBLE);
            doAnimation(textLines, expandLines, WHAT_ANIMATION_END);
        }
        // Flipped right after the thread starts, not when it ends. A second click during an
        // animation therefore starts another thread in the opposite direction.
        isShrink = !isShrink;
    }


    /**
     * 重置ExpandTextView的状态
     *
     * @param isShrink 收缩状态true，展开状态false
     */
    public void resetState(boolean isShrink) {
        // Until the first text's line count is known, the call re-posts itself to the text view.
        // The count reader was posted earlier, so the retry runs after it.
        if (linesPending) {
            final boolean shrink = isShrink;
            textView.post(new Runnable() {
                @Override
                public void run() {
                    resetState(shrink);
                }
            });
            return;
        }
        // The field stores the opposite of the requested state. Requesting shrink hides the text
        // and leaves the flag false, so the next click shows the text.
        this.isShrink = !isShrink;
        //如果文字行数大于指定的收缩行数,添加文字的点击事件
        if (textLines > expandLines) {
            if (isShrink) {
                textView.setOnClickListener(this);
                // Both branches show the dropdown icon; only the visibility of the text differs.
                ques_explan_img.setBackgroundResource(R.mipmap.card_item_dropdown);
                textView.setVisibility(View.GONE);
            } else {
                textView.setVisibility(View.VISIBLE);
                textView.setOnClickListener(this);
                ques_explan_img.setBackgroundResource(R.mipmap.card_item_dropdown);
            }
        }
        //不大于收缩行数,无需展开,取消点击事件
        else {
            doNotExpand();
        }
    }

    /**************************
     * get和set方法
     *************************/
    public Drawable getDrawableShrink() {
        return drawableShrink;
    }

    public void setDrawableShrink(Drawable drawableShrink) {
        this.drawableShrink = drawableShrink;
    }

    public Drawable getDrawableExpand() {
        return drawableExpand;
    }

    public void setDrawableExpand(Drawable drawableExpand) {
        this.drawableExpand = drawableExpand;
    }

    public int getExpandLines() {
        return expandLines;
    }

    /**
     * Animates from the current line count in use (expandLines when isShrink is true, otherwise
     * textLines) to the smaller of textLines and the new limit, ends on the packup icon, and only
     * then stores the new limit. Example: textLines 8, flag false, new limit 3 runs from 8 down to
     * 3 in five steps.
     */
    public void setExpandLines(int newExpandLines) {
        int start;
        if (isShrink) {
            start = expandLines;
        } else {
            start = textLines;
        }
        int end2 = (textLines < newExpandLines) ? textLines : newExpandLines;
        doAnimation(start, end2, WHAT_ANIMATION_END);
        expandLines = newExpandLines;
    }

    public CharSequence getTextContent() {
        return textContent;
    }

    public int getSleepTime() {
        return sleepTime;
    }

    /**
     * Pause in milliseconds before each animation step. An animation takes this value times the
     * number of lines it crosses.
     */
    public void setSleepTime(int sleepTime) {
        this.sleepTime = sleepTime;
    }

    /**
     * 点击事件改变时的监听
     */
    public interface OnStateChangeListener {
        void onStateChange(boolean isShrink);
    }

    /**
     * Optional. Both onClick and hide check it for null before calling it.
     */
    public OnStateChangeListener onStateChangeListener;

    public void setOnStateChangeListener(OnStateChangeListener onStateChangeListener) {
        this.onStateChangeListener = onStateChangeListener;
    }

    /**
     * 收缩状态时，调用此方法直接隐藏文本。
     * 非收缩状态时不做任何处理
     */
    public void hide() {
        // Like onClick, this path flips the flag before notifying the listener, so the
        // listener receives false.
        if (isShrink) {
            // Runs the same hiding animation as a click on shown text, ending with the text gone
            // and the dropdown icon.
            doAnimation(expandLines, textLines, WHAT_EXPAND_ONLY);
            isShrink = !isShrink;
            //对外的接口
            if (onStateChangeListener != null) {
                onStateChangeListener.onStateChange(isShrink);
            }
        }
    }
}
