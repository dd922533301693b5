/*
 * Binds user comments to recycled CommentItemView rows. Child views are cached in a holder on the
 * view's tag, and each bind fills user name, time, text and avatar from the comment at that
 * position.
 */
package com.pririvik.playeryoutube.gui.a;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pririvik.playeryoutube.R;
import com.pririvik.playeryoutube.model.Comment;
import com.pririvik.playeryoutube.gui.BaseListAdapter;

import java.util.List;

public class CommentAdapter extends BaseListAdapter {
	private Context context;
	private List<Comment> comments;

	public CommentAdapter(Context context, List<Comment> comments) {
		super(context);
		this.context = context;
		this.comments = comments;
	}

	@Override
	public int getCount() {
		// A null or empty list both count as zero rows.
		return comments == null || comments.isEmpty() ? 0 : comments.size();
	}

	@Override
	public Object getItem(int position) {
		return comments.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view;
		CommentViewHolder holder;

		if (convertView == null) {
			view = new CommentItemView(context);
			holder = new CommentViewHolder();
			holder.avatarView = (ImageView) view.findViewById(R.id.avatarUrlImg);
			holder.userView = (TextView) view.findViewById(R.id.userTxt);
			holder.timeView = (TextView) view
					.findViewById(R.id.commentTimeTxt);
			holder.detailView = (TextView) view
					.findViewById(R.id.commentDetailTxt);

			view.setTag(holder);
		} else {
			view = convertView;
			holder = (CommentViewHolder) convertView.getTag();
		}

		// Every text field is rewritten on each call, so a reused row shows no stale text.
		Comment comment = comments.get(position);
		holder.userView.setText(comment.getUserName());
		holder.timeView.setText(comment.getTime());
		holder.detailView.setText(comment.getContent());

		if (imageLoader != null && !comment.getAvatarUrl().equalsIgnoreCase("")) {
			// Reached only when the base class has an image loader and the avatar URL is not
			// empty; the else branch clears the image so a recycled row does not keep the previous
			// commenter's avatar.
			imageLoader.loadAvatar(comment.getAvatarUrl(), holder.avatarView);
		} else {
			holder.avatarView.setImageDrawable(null);
		}

		((CommentItemView) view).setPosition(position);
		return view;
	}

	static class CommentViewHolder {
		ImageView avatarView;
		TextView userView;
		TextView timeView;
		TextView detailView;
	}
}
