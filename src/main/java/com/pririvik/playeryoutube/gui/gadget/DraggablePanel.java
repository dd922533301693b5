package com.pririvik.playeryoutube.gui.gadget;

import android.content.Context;
import android.util.AttributeSet;

import com.github.pedrovgs.DraggableView;

/**
 * A panel of two fragments whose top one can be dragged down to a mini view in the corner and
 * off to either side.
 */
public class DraggablePanel extends com.github.pedrovgs.DraggablePanel {

	public DraggablePanel(Context context) {
		super(context);
	}

	public DraggablePanel(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setDraggableListener(final DraggableListener listener) {
		setDraggableListener(new com.github.pedrovgs.DraggableListener() {
			@Override
			public void onMaximized() {
				listener.onMaximize();
			}

			@Override
			public void onMinimized() {
				listener.onMinimize();
			}

			@Override
			public void onClosedToLeft() {
				listener.onClose();
			}

			@Override
			public void onClosedToRight() {
				listener.onDismiss();
			}
		});
	}

	/** Builds the panel from the fragments set before. */
	public void setup() {
		initializeView();
	}

	public void expand() {
		maximize();
	}

	public void collapse() {
		minimize();
	}

	/** Puts the panel back at its resting horizontal place, with dragging enabled. */
	public void reset() {
		slideHorizontally(0, 0, 0);
	}

	/** Before setup this sets the height the top fragment starts with; after it, the height now. */
	@Override
	public void setTopViewHeight(int height) {
		super.setTopViewHeight(height);
		DraggableView view = (DraggableView) findViewById(com.github.pedrovgs.R.id.draggable_view);
		if (view != null) {
			view.setTopViewHeight(height);
		}
	}
}
