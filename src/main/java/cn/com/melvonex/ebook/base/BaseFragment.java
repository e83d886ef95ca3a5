package cn.com.melvonex.ebook.base;

import android.support.v4.app.Fragment;

import cn.com.melvonex.ebook.module.bankquestions.BankQuestionMainActivity;
import cn.com.melvonex.ebook.module.homework.HomeworkDetailActivity;
import cn.com.melvonex.ebook.module.preview.PreviewDetailActivity;
import cn.com.melvonex.ebook.module.review.ReviewDetailActivity;

/**
 * Base of the app's fragments. A question page reports its answer to the screen that holds it
 * through the one listener that screen sets (in-class bank questions, homework, preview or
 * review); the other three stay null.
 */
public class BaseFragment extends Fragment {

    protected BankQuestionMainActivity.doBankQuestionListener doBankQuestionListener;

    protected HomeworkDetailActivity.doHomeworkBankQuestionListener doHomeworkQuestionListener;

    protected PreviewDetailActivity.doPreviewBankQuestionListener doPreviewBankQuestionListener;

    protected ReviewDetailActivity.doReviewBankQuestionListener doReviewQuestionListener;

    public void setDoBankQuestionListener(BankQuestionMainActivity.doBankQuestionListener doBankQuestionListener) {
        this.doBankQuestionListener = doBankQuestionListener;
    }

    public void setDoHomeworkQuestionListener(HomeworkDetailActivity.doHomeworkBankQuestionListener doHomeworkQuestionListener) {
        this.doHomeworkQuestionListener = doHomeworkQuestionListener;
    }

    public void setDoPreviewBankQuestionListener(PreviewDetailActivity.doPreviewBankQuestionListener doPreviewBankQuestionListener) {
        this.doPreviewBankQuestionListener = doPreviewBankQuestionListener;
    }

    public void setDoReviewQuestionListener(ReviewDetailActivity.doReviewBankQuestionListener doReviewQuestionListener) {
        this.doReviewQuestionListener = doReviewQuestionListener;
    }
}
