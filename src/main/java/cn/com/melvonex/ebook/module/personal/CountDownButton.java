package cn.com.melvonex.ebook.module.personal;

import android.content.Context;
import android.os.CountDownTimer;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;
import android.view.View;

/**
 * "Get code" button of the phone-number screens. It can be pressed only while the number is valid
 * (isButtonReady) and no countdown runs. A press asks the ButtonClickLister to request the code
 * and starts a 60 second countdown shown on the button; when it ends, or stopCountDown is called
 * after a failed request, the button offers the code again.
 */
public class CountDownButton extends AppCompatButton implements View.OnClickListener {

    private static final long COUNT_DOWN_MILLIS = 60 * 1000;
    private static final String DEFAULT_TEXT = "获取验证码";

    private boolean ready;
    private boolean counting;
    private CountDownTimer timer;
    private ButtonClickLister buttonClickLister;

    public CountDownButton(Context context) {
        super(context);
        init();
    }

    public CountDownButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CountDownButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setText(DEFAULT_TEXT);
        setEnabled(false);
        setOnClickListener(this);
    }

    public interface ButtonClickLister {
        void getConfirm();
    }

    public void setButtonClickLister(ButtonClickLister buttonClickLister) {
        this.buttonClickLister = buttonClickLister;
    }

    /**
     * Whether the entered number allows asking for a code. Has no effect on a running countdown.
     */
    public void isButtonReady(boolean ready) {
        this.ready = ready;
        if (!counting) {
            setEnabled(ready);
        }
    }

    @Override
    public void onClick(View v) {
        if (!ready || counting) {
            return;
        }
        startCountDown();
        if (buttonClickLister != null) {
            buttonClickLister.getConfirm();
        }
    }

    private void startCountDown() {
        counting = true;
        setEnabled(false);
        timer = new CountDownTimer(COUNT_DOWN_MILLIS, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                setText((millisUntilFinished + 999) / 1000 + "秒后重新获取");
            }

            @Override
            public void onFinish() {
                timer = null;
                reset();
            }
        };
        timer.start();
    }

    public void stopCountDown() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        reset();
    }

    private void reset() {
        counting = false;
        setText(DEFAULT_TEXT);
        setEnabled(ready);
    }

    @Override
    protected void onDetachedFromWindow() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        super.onDetachedFromWindow();
    }
}
