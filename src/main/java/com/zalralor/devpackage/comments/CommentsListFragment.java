/*
 * Loads and posts comments for one item, keyed by the item id and comment type given to
 * newInstance. Network calls run on plain threads and pass their results to the main thread
 * through the handler, which checks that the fragment is still added before touching views. A
 * finished load fills the adapter, marks it loaded and reports the count to the hosting detail
 * screen. A successful post clears the input and tells the host.
 */
package com.zalralor.devpackage.comments;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zalralor.app_1984.R;
import com.zalralor.framework.BaseDetailActivity;
import com.zalralor.framework.BaseDetailMvpActivity;
import com.zalralor.helpers.HttpClient;
import com.zalralor.helpers.L;
import com.zalralor.helpers.PreferenceManager;
import com.zalralor.useractions.OnUserActionCommentPost;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * The comments on the item of the detail screen that holds it, from the API, with a field to post
 * a new one.
 */
public class CommentsListFragment extends Fragment {
    public static final String TAG = CommentsListFragment.class.getName();
    private static final String ITEM_ID = "item_id";
    private static final String COMMENT_TYPE = "comment_type";

    /**
     * Bound to the main looper so replies from the worker threads update views on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private ArrayAdapter<String> adapter;
    private TextView emptyView;
    private EditText input;
    /**
     * Set only after a response parses, so a failed load is tried again by the next getComments
     * call even without refresh.
     */
    private boolean loaded;
    private String itemId;
    private String commentType;

    public static CommentsListFragment newInstance(String itemId, String commentType) {
        CommentsListFragment fragment = new CommentsListFragment();
        Bundle args = new Bundle();
        args.putString(ITEM_ID, itemId);
        args.putString(COMMENT_TYPE, commentType);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        itemId = getArguments().getString(ITEM_ID);
        commentType = getArguments().getString(COMMENT_TYPE);
        // Made here rather than in onCreateView, so the adapter keeps its comments when the view
        // is rebuilt.
        adapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_comments, container, false);
        ListView list = (ListView) view.findViewById(R.id.comments_list);
        emptyView = (TextView) view.findViewById(R.id.comments_empty);
        list.setEmptyView(emptyView);
        list.setAdapter(adapter);
        input = (EditText) view.findViewById(R.id.comment_input);
        view.findViewById(R.id.send_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                postComment(input.getText().toString().trim());
            }
        });
        // When the view is rebuilt after a load, this returns at once and the kept adapter still
        // shows the comments.
        getComments(false, true);
        return view;
    }

    /**
     * Loads the comments unless they are loaded and no refresh is asked for; showLoading says so
     * while the list is empty. Then tells the screen the count.
     */
    public void getComments(boolean refresh, boolean showLoading) {
        if (loaded && !refresh) {
            return;
        }
        if (showLoading) {
            emptyView.setText(R.string.loading);
        }
        // E.g. item "42" and type "music" give the configured API URL followed by
        // "comments?guid=42&type=music", with the values URL-encoded.
        final String url = HttpClient.apiUrl("comments", "guid", itemId, "type", commentType);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // A null body makes fetch send a GET; it returns null on any failure.
                final String response = HttpClient.get().fetch(url, null);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        showComments(response);
                    }
                });
            }
        }).start();
    }

    private void showComments(String response) {
        // The reply can arrive after the fragment has been removed, when its views and activity
        // are gone.
        if (!isAdded()) {
            return;
        }
        // Set before parsing: after a null reply the empty list reads as unavailable, otherwise as
        // having no comments if the array is empty.
        emptyView.setText(response == null ? R.string.comments_unavailable : R.string.no_comments);
        if (response == null) {
            return;
        }
        try {
            // A reply that is not a JSON array throws here, before clear, so the old list stays,
            // loaded stays false and no count is reported.
            JSONArray comments = new JSONArray(response);
            adapter.clear();
            for (int i = 0; i < comments.length(); i++) {
                adapter.add(comments.getJSONObject(i).getString("body"));
            }
            loaded = true;
        } catch (JSONException e) {
            L.e(TAG, "Bad comments: " + response, e);
            return;
        }
        // Hosts that are neither detail base class get no count.
        if (getActivity() instanceof BaseDetailActivity) {
            ((BaseDetailActivity) getActivity()).updateCommentsCount(adapter.getCount());
        } else if (getActivity() instanceof BaseDetailMvpActivity) {
            ((BaseDetailMvpActivity<?, ?>) getActivity()).updateCommentsCount(adapter.getCount());
        }
    }

    /**
     * Sends a non-empty text; once the API has it, the field is cleared and the screen told.
     */
    private void postComment(final String body) {
        // The click handler trims the text, so input of only whitespace sends nothing.
        if (body.isEmpty()) {
            return;
        }
        // Same URL as the load plus this device's id, which PreferenceManager creates on first
        // use.
        final String url = HttpClient.apiUrl("comments", "guid", itemId, "type", commentType,
                "device", PreferenceManager.get().getDeviceId());
        new Thread(new Runnable() {
            @Override
            public void run() {
                // A non-null body makes fetch POST it as UTF-8 text; after a failed post the typed
                // text stays in the field.
                if (HttpClient.get().fetch(url, body) == null) {
                    return;
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The host activity must implement OnUserActionCommentPost for the cast
                        // below to succeed.
                        if (isAdded()) {
                            input.setText("");
                            ((OnUserActionCommentPost) getActivity()).onCommentPostedSuccessfully(body);
                        }
                    }
                });
            }
        }).start();
    }

    public void showKeyboard() {
        // Needs onCreateView to have run, since input is set there.
        input.requestFocus();
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(input, InputMethodManager.SHOW_IMPLICIT);
    }
}
