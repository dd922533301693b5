package com.pririvik.playeryoutube.gui.gadget;

import static org.junit.Assert.assertEquals;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DraggablePanelTest {

	@Test
	public void panelMovesReportUnderTheProjectsNamesAndHeightAppliesAfterSetup() {
		FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		DraggablePanel panel = new DraggablePanel(activity);
		activity.setContentView(panel);
		final StringBuilder events = new StringBuilder();
		panel.setDraggableListener(new DraggableListener() {
			@Override
			public void onMaximize() {
				events.append("max ");
			}

			@Override
			public void onMinimize() {
				events.append("min ");
			}

			@Override
			public void onClose() {
				events.append("close ");
			}

			@Override
			public void onDismiss() {
				events.append("dismiss ");
			}
		});
		panel.setFragmentManager(activity.getSupportFragmentManager());
		panel.setTopFragment(new Fragment());
		panel.setBottomFragment(new Fragment());
		panel.setup();

		panel.collapse();
		panel.expand();
		assertEquals("min max ", events.toString());

		panel.setTopViewHeight(321);
		View top = panel.findViewById(com.github.pedrovgs.R.id.drag_view);
		assertEquals(321, top.getLayoutParams().height);
	}
}
