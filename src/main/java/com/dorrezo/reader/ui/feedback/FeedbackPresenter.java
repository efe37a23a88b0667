package com.dorrezo.reader.ui.feedback;

import com.dorrezo.reader.api.ApiServiceManager;
import com.dorrezo.reader.api.response.FeedBackResponse;
import com.dorrezo.reader.rx.ApiSubscriber;

import java.util.HashMap;
import java.util.List;

/**
 * Server calls of the feedback screen: the user's feedback with its replies, and a new feedback.
 */
public class FeedbackPresenter {

    private ActivityMyFeedbackActivity view;

    public FeedbackPresenter(ActivityMyFeedbackActivity view) {
        this.view = view;
    }

    /**
     * @param lastId id of the last feedback shown; the server answers with the whole list when
     *               there is feedback after it, else with an empty one
     */
    public void loadFeedbackList(String lastId) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("lastId", lastId);
        ApiServiceManager.getInstance().feedbackList(params).subscribe(new ApiSubscriber<List<FeedBackResponse>>() {
            @Override
            public void onNext(List<FeedBackResponse> list) {
                view.feedbackListSuccess(list);
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                view.feedbackListError();
            }
        });
    }

    public void submitFeedback(final String content, String clientInfo) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("content", content);
        params.put("clientInfo", clientInfo);
        ApiServiceManager.getInstance().feedback(params).subscribe(new ApiSubscriber<Boolean>() {
            @Override
            public void onNext(Boolean ok) {
                view.feedbackSuccess(content);
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                view.feedbackError();
            }
        });
    }
}
