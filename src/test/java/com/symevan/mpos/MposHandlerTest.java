package com.symevan.mpos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import androidx.test.core.app.ApplicationProvider;

import com.symevan.RecordingSwipeListener;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class MposHandlerTest {
	private StandInMposDevice device;
	private MposHandler handler;

	private void connect() throws Exception {
		device = StandInMposDevice.openPty();
		handler = MposHandler.getInstance(ApplicationProvider.getApplicationContext());
		handler.setParameters(device.path(), 230400);
	}

	@After
	public void tearDown() {
		if (handler != null) {
			handler.onDestroy();
		}
		if (device != null) {
			device.close();
		}
	}

	@Test
	public void connectsOverSerialPathAndParsesAnswersIntoEvents() throws Exception {
		connect();
		RecordingSwipeListener listener = new RecordingSwipeListener();
		handler.addSwipeListener(listener);
		handler.connect();
		assertTrue(listener.await("connected"));
		// the version answered at the high speed, so the link stays there
		assertEquals(230400, handler.getBaudrate());
		// the 1-second probe timeout is set back for the commands that follow
		assertEquals(3, handler.getTimeout());

		// the mode is queried, then cached until a modify
		assertEquals("00", handler.mPoscheckConfig());
		assertEquals("00", handler.mPosmodifyConfig(MposHandler.MPOS_DUKPT_STATE));
		assertEquals(2, device.mode);
		assertEquals("02", handler.mPoscheckConfig());
		device.mode = 3;
		assertEquals("02", handler.mPoscheckConfig());

		device.send("49");
		assertTrue(listener.await("card INSERTED"));
		device.send("0102");
		assertTrue(listener.await("data 0102"));
		device.send("1234" + "49434f4b");
		assertTrue(listener.await("emv OK"));

		// a mag read parses the tracks; service code 201 marks a chip card
		device.swipe = ("\u0003%B4761739001010119^CARD/TEST^25122011000?;4761739001010119=25122011000?;991234567890?")
				.getBytes(StandardCharsets.US_ASCII);
		handler.getDataWithCipherCode("0204");
		assertTrue(listener.await("card ICCHIP"));
		assertEquals("4761739001010119", handler.getMagPan());
		assertEquals("CARD/TEST", handler.getCardHolder());
		assertEquals("4761739001010119=25122011000", handler.getTrack2Data());
		assertEquals("2512", handler.getMagExpDate());
		assertEquals("201", handler.getTrackServiceCode());
		assertEquals("991234567890", handler.getTrack3Data());

		// in transparent mode the data comes unframed
		assertTrue(handler.setTransparentMode());
		device.write(new byte[]{0x12});
		assertTrue(listener.await("data 12"));

		handler.close();
		assertTrue(listener.await("disconnected"));
		assertNull(handler.getDataWithCipherCode("0903"));
	}

	@Test
	public void dropsToLowSpeedWhenVersionIsUnanswered() throws Exception {
		connect();
		device.version = null;
		RecordingSwipeListener listener = new RecordingSwipeListener();
		handler.addSwipeListener(listener);
		handler.connect();
		assertTrue(listener.await("connected"));
		assertEquals(115200, handler.getBaudrate());
		assertEquals(3, handler.getTimeout());
		assertEquals("00", handler.mPoscheckConfig());
	}
}
