package com.symevan.bluetooth.spp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import androidx.test.core.app.ApplicationProvider;

import com.symevan.RecordingSwipeListener;
import com.symevan.mpos.StandInMposDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothSocket;

import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class SppHandlerTest {
	@Test
	public void connectsOverRfcommAndParsesAnswersIntoEvents() throws Exception {
		Application application = ApplicationProvider.getApplicationContext();
		shadowOf(application).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
		BluetoothDevice remote = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
		// Robolectric hands every RFCOMM socket request the same socket: the one SppHandler connects
		BluetoothSocket socket = remote.createRfcommSocketToServiceRecord(
				UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
		ShadowBluetoothSocket link = shadowOf(socket);
		StandInMposDevice device = new StandInMposDevice(link.getOutputStreamSink(), link.getInputStreamFeeder());

		SppHandler handler = SppHandler.getInstance(application);
		RecordingSwipeListener listener = new RecordingSwipeListener();
		handler.addSwipeListener(listener);
		try {
			assertTrue(handler.connect(remote));
			assertTrue(listener.await("connected"));

			// true only when every reply is 00
			assertTrue(handler.mPosmodifyConfig(SppHandler.MPOS_BPOS_STATE));
			assertEquals(3, device.mode);
			assertEquals(3, device.trackKey);
			assertEquals("03", handler.getDataWithCipherCode("0903"));

			device.send("53");
			assertTrue(listener.await("card KEYENTER"));
			device.send("4f");
			assertTrue(listener.await("card REMOVED"));
			device.send("4943455252");
			assertTrue(listener.await("emv ERR"));
		} finally {
			handler.onDestroy();
			device.close();
		}
		assertTrue(listener.await("disconnected"));
	}
}
