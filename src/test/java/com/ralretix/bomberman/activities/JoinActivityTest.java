/*
 * Drives the joining side of a multiplayer game against a simulated host. The host is a bonded
 * Bluetooth device, set up before each test, whose shadow socket the test reads and writes, plus a
 * real TCP server socket for the emulator entry. Each test starts JoinActivity, taps a listed
 * host, answers the version byte the joiner sends, then feeds host messages and checks the
 * GameManager singleton and the activities started. The helpers waitFor, waitForReader, msg and
 * describe come from PlayersActivityTest, so both files share one polling and message-reading
 * scheme.
 */
package com.ralretix.bomberman.activities;

import static com.ralretix.bomberman.activities.PlayersActivityTest.describe;
import static com.ralretix.bomberman.activities.PlayersActivityTest.msg;
import static com.ralretix.bomberman.activities.PlayersActivityTest.waitFor;
import static com.ralretix.bomberman.activities.PlayersActivityTest.waitForReader;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.ralretix.bomberman.PlayerData;
import com.ralretix.bomberman.R;
import com.ralretix.bomberman.game.BombermanActivity;
import com.ralretix.bomberman.game.GameConfig;
import com.ralretix.bomberman.game.GameManager;
import com.ralretix.bomberman.level.LevelsManager;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class JoinActivityTest {
	/**
	 * GameManager is a singleton shared by every test, so setUp resets it before each one.
	 */
	private final GameManager mGM = GameManager.getInstance();
	private final BluetoothDevice mHost = ShadowBluetoothDevice.newInstance("AA:BB:CC:DD:EE:01");
	private ActivityController<JoinActivity> mController;
	/**
	 * Captured in tapHost; tearDown closes its input feeder, which ends the pipe the joiner's
	 * connection reads from.
	 */
	private BluetoothSocket mSocket;
	private ServerSocket mTcpHost;
	private Socket mTcpSide;

	@Before
	public void setUp() {
		mGM.reset();
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		shadowOf(adapter).setEnabled(true);
		shadowOf(mHost).setName("Hostess");
		shadowOf(mHost).setBondState(BluetoothDevice.BOND_BONDED);
		// As the only bonded device, the host is listed first in the paired list, ahead of the TCP
		// entry.
		shadowOf(adapter).setBondedDevices(Collections.singleton(mHost));
	}

	@After
	public void tearDown() throws Exception {
		// Cleared before the connection is cancelled, so no lost-connection handler stays set on
		// the shared singleton for later tests.
		mGM.onConnectionLostHandler = null;
		if (mGM.joinConnection != null) {
			mGM.joinConnection.connection.cancel();
		}
		if (mSocket != null) {
			shadowOf(mSocket).getInputStreamFeeder().close();
		}
		if (mTcpSide != null) {
			mTcpSide.close();
		}
		if (mTcpHost != null) {
			mTcpHost.close();
		}
		// Some tests destroy the activity themselves, and this check keeps tearDown from driving
		// that lifecycle a second time.
		if (!mController.get().isDestroyed()) {
			mController.pause().stop().destroy();
		}
	}

	private JoinActivity start() {
		mController = Robolectric.buildActivity(JoinActivity.class).setup();
		return mController.get();
	}

	/**
	 * Reads a list's adapter items as strings with each newline turned into '|', so a device shown
	 * as a name line and an address line compares as one name|address token.
	 */
	private ArrayList<String> items(JoinActivity pActivity, int pListId) {
		ListView lv = (ListView) pActivity.findViewById(pListId);
		ArrayList<String> items = new ArrayList<String>();
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			items.add(lv.getAdapter().getItem(i).toString().replace('\n', '|'));
		}
		return items;
	}

	/**
	 * Clicks the paired-list entry at pPosition: 0 is the bonded host and 1 is the emulator TCP
	 * entry, as the first test's list shows.
	 */
	private void tap(JoinActivity pActivity, int pPosition) {
		ListView lv = (ListView) pActivity.findViewById(R.id.paired_devices);
		lv.performItemClick(lv.getAdapter().getView(pPosition, null, lv), pPosition, pPosition);
	}

	/** Taps the paired host: the joiner connects and sends its version, the test answers pVersion. */
	private void tapHost(final JoinActivity pActivity, int pVersion) throws Exception {
		tap(pActivity, 0);
		// The connect thread creates its socket on its own thread, so the test polls for it rather
		// than reading it right after the tap.
		waitFor("the socket", () -> pActivity.mConnectThread != null && pActivity.mConnectThread.mSocket != null);
		mSocket = pActivity.mConnectThread.mSocket;
		final InputStream sink = shadowOf(mSocket).getOutputStreamSink();
		waitFor("the version", () -> sink.available() > 0);
		// The joiner sends its version, 4, as a single byte before anything else. The answer
		// written next decides the outcome: 4 lets it proceed, while 5 in the third test gives the
		// version refusal.
		assertEquals(4, sink.read());
		shadowOf(mSocket).getInputStreamFeeder().write(pVersion);
		shadowOf(mSocket).getInputStreamFeeder().flush();
	}

	@Test
	public void joinerPlaysWithBluetoothHostThroughToTheGame() throws Exception {
		final JoinActivity activity = start();
		assertEquals("[Hostess|AA:BB:CC:DD:EE:01, Emulator test (TCP)|localhost]", items(activity, R.id.paired_devices).toString());
		activity.findViewById(R.id.button_scan).performClick();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.title_new_devices).getVisibility());
		BluetoothDevice other = ShadowBluetoothDevice.newInstance("AA:BB:CC:DD:EE:02");
		shadowOf(other).setName("Nina");
		for (BluetoothDevice found : new BluetoothDevice[] {mHost, other}) {
			RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, found));
		}
		// the paired host, found again, is listed once
		waitFor("discovery", () -> items(activity, R.id.new_devices).size() > 0);
		assertEquals("[Nina|AA:BB:CC:DD:EE:02]", items(activity, R.id.new_devices).toString());

		tapHost(activity, 4);
		waitFor("the connection", () -> mGM.joinConnection != null);
		// The joiner's reader must be waiting on the shadow pipe before the test writes host
		// messages into it.
		waitForReader(mGM.joinConnection);
		InputStream in = shadowOf(mSocket).getOutputStreamSink();
		OutputStream out = shadowOf(mSocket).getInputStreamFeeder();
		// the host starts the game: this joiner is player 1 of 3
		out.write(new byte[] {11, 1, 3, 0, 0});
		out.flush();
		waitFor("the player choice", () -> shadowOf(activity).peekNextStartedActivity() != null);
		Intent choose = shadowOf(activity).getNextStartedActivity();
		assertEquals(ChoosePlayerActivity.class.getName(), choose.getComponent().getClassName());
		assertEquals(1, mGM.playerID);
		assertEquals(3, mGM.players.size());
		assertSame(mGM.player, mGM.players.get(1));
		// Answering the choose-player screen with avatar 4 and bomb 2 makes the joiner send its
		// choice, read back as 12 1 4 2: message 12 for player 1 with those two values.
		shadowOf(activity).receiveResult(choose, Activity.RESULT_OK, new Intent()
				.putExtra("com.ralretix.bomberman.AVATAR", 4).putExtra("com.ralretix.bomberman.BOMB", 2));
		assertEquals("12 1 4 2", msg(in));

		// the host relays every choice, then sends the long message 1 with its GameConfig
		GameConfig config = new GameConfig();
		config.level = LevelsManager.getInstance(activity).loadLevel("Classic", LevelsManager.SOURCE_EMBEDDED);
		config.numLives = 2;
		config.gameDuration = 90;
		// Three relayed choices of five bytes each, then the five bytes that open long message 1,
		// whose body is the GameConfig written right after.
		out.write(new byte[] {12, 0, 1, 0, 0, 12, 1, 4, 2, 0, 12, 2, 6, 3, 0, -1, 1, 1, 0, 0});
		config.writeToOutputStream(out);
		out.flush();
		waitFor("the game to start", () -> shadowOf(activity).peekNextStartedActivity() != null);
		assertEquals(BombermanActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertTrue(activity.isFinishing());
		assertEquals(GameManager.MODE_JOINER, mGM.mode);
		assertEquals(3, mGM.numPlayers);
		String players = "";
		for (PlayerData p : mGM.players) {
			players += p.avatar + "/" + p.bomb + " ";
		}
		// Player 0 has the relayed 1/0, player 1 is this joiner's own 4/2, and player 2 has 6/3.
		assertEquals("1/0 4/2 6/3 ", players);
		// describe flattens the name, size, lives, duration, CPU count and blocks, so matching
		// strings show the joiner rebuilt the host's config from the stream.
		assertEquals(describe(config), describe(mGM.config));

		// the game has the connection now: the closing screen leaves it open
		mController.pause().stop().destroy();
		// Unlike the backing-out test, no leave message was written here and the socket is still
		// connected.
		assertEquals(0, in.available());
		assertTrue(mSocket.isConnected());
	}

	@Test
	public void joinerBackingOutBeforeTheStartLeavesTheHost() throws Exception {
		final JoinActivity activity = start();
		tapHost(activity, 4);
		waitFor("the connection", () -> mGM.joinConnection != null);
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
		mController.pause().stop().destroy();
		// the host reads the 0 that its Connection takes as a lost player
		assertEquals("0", msg(shadowOf(mSocket).getOutputStreamSink()).split(" ")[0]);
		// After sending its leave message, the joiner has closed its socket.
		assertFalse(mSocket.isConnected());
	}

	@Test
	public void joinerSaysSoOnAnotherVersionAndOnLostConnection() throws Exception {
		final JoinActivity activity = start();
		// Answering 5 instead of the joiner's own 4 is a version mismatch: the joiner shows a
		// toast, stays open and keeps no connection.
		tapHost(activity, 5);
		waitFor("the refusal", () -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("The host has another version of bomberman!", ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());
		assertNull(mGM.joinConnection);

		// the emulator test host: plain TCP on port 2254, without the version exchange
		mTcpHost = new ServerSocket(2254);
		// accept below blocks the test thread, so the five-second timeout keeps a failed connect
		// from hanging the run.
		mTcpHost.setSoTimeout(5000);
		// Position 1 is the TCP entry, so the joiner connects to this local server instead of over
		// Bluetooth.
		tap(activity, 1);
		mTcpSide = mTcpHost.accept();
		waitFor("the connection", () -> mGM.joinConnection != null);
		// No version byte arrives on the TCP path, unlike on the Bluetooth one.
		assertEquals(0, mTcpSide.getInputStream().available());
		// Closing the host side ends the joiner's connection, which it reports with a toast before
		// closing the screen.
		mTcpSide.close();
		waitFor("the screen to close", () -> activity.isFinishing());
		assertEquals("Connection to the host lost", ShadowToast.getTextOfLatestToast());
	}
}
