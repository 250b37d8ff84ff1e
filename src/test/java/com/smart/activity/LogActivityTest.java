package com.smart.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.content.Intent;

import com.smart.entity.CMDCode;
import com.welladex.neuterVersion.R;

/** A screen's @ViewInject fields and @OnClick method, bound from its layout. */
@RunWith(RobolectricTestRunner.class)
public class LogActivityTest {

	@Test
	public void searchAsksTheServerForTheLogAndBackCloses() {
		LogActivity activity = Robolectric.buildActivity(LogActivity.class).setup().get();

		activity.findViewById(R.id.btn_search).performClick();
		List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		Intent last = sent.get(sent.size() - 1);
		assertEquals("DataBroadcastReceiver", last.getAction());
		CMDCode cmd = (CMDCode) last.getSerializableExtra("object");
		assertEquals(6144, cmd.getKeyword());
		assertEquals(25, cmd.getActive());

		activity.findViewById(R.id.top_left).performClick();
		assertTrue(activity.isFinishing());
	}
}
