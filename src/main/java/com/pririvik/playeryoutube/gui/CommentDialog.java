/*
 * Dialog that shows one video at the top and a paged list of its comments below. The constructor
 * shows the video through a one-item VideoAdapter, hides the comment list and requests the first
 * page via loadComments. Each response stores the next page token, appends the parsed comments to
 * the shared comments list and refreshes the views. Reaching the end of the list starts a
 * LoadMoreTask, which waits, sets page to the number of comments so far and calls loadComments
 * again.
 */
package com.pririvik.playeryoutube.gui;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.pririvik.playeryoutube.R;
import com.pririvik.playeryoutube.config.AppConfig;
import com.pririvik.playeryoutube.gui.a.CommentAdapter;
import com.pririvik.playeryoutube.gui.a.VideoAdapter;
import com.pririvik.playeryoutube.gui.loadmore.LoadMoreListView;
import com.pririvik.playeryoutube.helper.ApiClient;
import com.pririvik.playeryoutube.helper.ResponseCallback;
import com.pririvik.playeryoutube.helper.SongParser;
import com.pririvik.playeryoutube.helper.ToastHelper;
import com.pririvik.playeryoutube.model.Comment;
import com.pririvik.playeryoutube.model.YoutubeVideo;

import java.util.ArrayList;

public class CommentDialog extends Dialog {
    protected View header;
    ListView songListView;
    TextView noCommentText, commentText;
    Context context;
    /**
     * Backs commentAdapter and only grows; every successful response appends to it in order.
     */
    ArrayList<Comment> comments = new ArrayList<Comment>();
    LoadMoreListView commentListView;
    private VideoAdapter songAdapter;
    private CommentAdapter commentAdapter;
    private ArrayList<YoutubeVideo> songs = new ArrayList<YoutubeVideo>();
    /**
     * 0 for the first request; before each later one it becomes the comment count, e.g. 20 after a
     * first page of 20.
     */
    int page = 0;
    YoutubeVideo songData = new YoutubeVideo();
    private boolean loading = false;
    /**
     * Empty for the first request, then replaced by the token parsed from each successful
     * response.
     */
    private String nextToken = "";
    private LoadMoreListView.OnLoadMoreListener loadMoreListener = new LoadMoreListView.OnLoadMoreListener() {
        public void onLoadMore() {
            // Each load-more signal starts a new task.
            new LoadMoreTask().execute();
        }
    };

    public CommentDialog(Context context, YoutubeVideo data) {
        super(context);
        this.context = context;
        setContentView(R.layout.bu7uqy0jprrs8gcchluse0t5z_7qzmf1exf2jjwzn);
        header = getLayoutInflater().inflate(R.layout.f2t2dxysk3rw9kgcs0p1271fditoxxl8iy3ut6y68, null);
        songData = data;
        setTitle(context.getString(R.string.a1uv7y9w1b4h83n2qg913e9yqkxbi01awbyuv7s1t));
        noCommentText = (TextView) findViewById(R.id.noCommentTxt);
        commentText = (TextView) findViewById(R.id.commentTxt);
        // The single video passed in, shown in the top list.
        songs.add(data);
        songListView = (ListView) findViewById(R.id.songListView);
        songAdapter = new VideoAdapter(context, songs, null, null, -1);
        songListView.setAdapter(songAdapter);
        commentListView = (LoadMoreListView) findViewById(R.id.commentListView);
        commentAdapter = new CommentAdapter(context, comments);
        commentListView.setAdapter(commentAdapter);
        commentListView.addHeaderView(header);
        commentListView.setOnLoadMoreListener(loadMoreListener);
        showInitialState();
    }

    private void showInitialState() {
        noCommentText.setText(context.getString(R.string.vuyzvyynx037cvjn3reyqfa6nncmgfa3rqo3uji_a));
        // The comment list stays hidden until a response has brought at least one comment.
        commentListView.setVisibility(View.GONE);
        loadComments(songData.getVideoId());
    }

    /**
     * To refresh the comment list and end the load-more state
     */
    public void refreshComments() {
        commentAdapter.notifyDataSetChanged();
        // Called after success and error alike, so the load-more state always ends.
        commentListView.onLoadMoreComplete();
    }

    /**
     * To load comments of a video
     */
    public void loadComments(String videoId) {
        ApiClient.loadComments(context, nextToken, new ResponseCallback() {
            public void onSuccess(String response) {
                // The token is taken before the comments, so the next request continues from this
                // page.
                nextToken = SongParser.parseNextPageToken(response);
                ArrayList<Comment> items = SongParser.parseComments(response);

                for (int i = 0, ln = items.size(); i < ln; i++) {
                    comments.add(items.get(i));
                }

                updateVisibility();
                refreshComments();
            }

            // On error the comments already shown are kept, and the visibility is recomputed
            // before the toast.
            public void onError(int code) {
                updateVisibility();
                ToastHelper.showLong(context, context.getString(R.string.slkwf4y5dfa6o8vko6bgfysfnaokg2likiasfx0jj));
                refreshComments();
            }
        }, videoId, page);
    }

    private void updateVisibility() {
        // With no comments the message text changes from the opening one and the list is hidden.
        if (comments.size() > 0) {
            noCommentText.setVisibility(View.GONE);
            commentListView.setVisibility(View.VISIBLE);
        } else {
            noCommentText.setText(context.getString(R.string.fgxvlrlykk9xb0ypk9d_u4m4wqx_y58ermeuh6dxv));
            noCommentText.setVisibility(View.VISIBLE);
            commentListView.setVisibility(View.GONE);
        }
    }

    private class LoadMoreTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            return loadMoreInBackground(params);
        }

        @Override
        protected void onPostExecute(Void result) {
            onLoadFinished(result);
        }

        protected Void loadMoreInBackground(Void... params) {
            // A cancelled task loads nothing; an interrupted sleep is ignored and loading goes on.
            if (!isCancelled()) {
                try {
                    Thread.sleep(AppConfig.LOAD_MORE_DELAY);
                } catch (InterruptedException e) {

                }
                page = comments.size();
                // The new comments arrive through the response callback, which itself ends the
                // load-more state.
                loadComments(songData.getVideoId());
            }
            return null;
        }

        protected void onLoadFinished(Void result) {

            commentAdapter.notifyDataSetChanged();
            super.onPostExecute(result);
        }

        @Override
        protected void onCancelled() {
            // Cancellation ends the load-more state so the list can request again.
            commentListView.onLoadMoreComplete();
        }
    }

}
