package com.welbedor.carspaces;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.lansanix.core.GlobalApiTask;
import com.lansanix.core.task.LoginTask;

import org.junit.Test;

/** The core as the app calls it: GlobalApiTask and the engine, on its error path. */
public class CoreApiTest extends AppTest {

	@Test
	public void withNothingListeningTheTaskStillEndsInItsCallback() {
		Reply r = call(LoginTask.CallBack.class, cb -> {
			LoginTask task = new LoginTask("13900000000", "secret1", "token") {
				@Override
				public String getUrl() {
					return "http://127.0.0.1:1/api";
				}
			};
			task.setTaskListener(cb);
			GlobalApiTask.i().addCustomTask(task);
		});
		assertNotNull(r.error);
		assertNull(r.bean);
	}
}
