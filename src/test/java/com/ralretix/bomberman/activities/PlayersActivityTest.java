/*
 * Drives the hosting side of a multiplayer game. PlayersActivity asks to be made discoverable,
 * listens for joiners over Bluetooth through an accept thread and over TCP port 2254 through a
 * test server, and lists them. On start it exchanges choices and the game config with each joiner.
 * Joiners are simulated by shadow Bluetooth sockets whose output goes into piped sinks the test
 * reads, and by a real TCP socket. tearDown cancels every connection, closes the joiner streams,
 * ends the accept thread and checks that destroying the activity closes the TCP server.
 */
package com.ralretix.bomberman.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralretix.bomberman.PlayerData;
import com.ralretix.bomberman.R;
import com.ralretix.bomberman.connectivity.ConnectedPlayer;
import com.ralretix.bomberman.game.BombermanActivity;
import com.ralretix.bomberman.game.GameConfig;
import com.ralretix.bomberman.game.GameManager;
import com.ralretix.bomberman.level.Level;
import com.ralretix.bomberman.level.LevelsManager;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.locks.LockSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class PlayersActivityTest {
	private final GameManager mGM = GameManager.getInstance();
	private final BluetoothAdapter mAdapter = BluetoothAdapter.getDefaultAdapter();
	/**
	 * Holds every stream the test writes to as a joiner so tearDown can close them all. Index 0 is
	 * the first Bluetooth joiner's feeder in the tests that use it.
	 */
	private final ArrayList<OutputStream> mJoinerOuts = new ArrayList<OutputStream>();
	private ActivityController<PlayersActivity> mController;
	/**
	 * Set by tests that start a Bluetooth listener, so tearDown can interrupt and join it.
	 */
	private Thread mAcceptThread;

	/**
	 * Lets waitFor conditions read streams that throw IOException.
	 */
	interface Condition {
		boolean holds() throws Exception;
	}

	/** Idles the main looper (without moving its clock, so no heartbeat is due) until the network threads got there. */
	static void waitFor(String pWhat, Condition pCondition) throws Exception {
		// Polls for at most five seconds of wall time. Each round runs queued main-looper tasks
		// and parks 2 ms so the network threads can post work. The final idle runs anything posted
		// by the thread that made the condition true.
		long end = System.currentTimeMillis() + 5000;
		while (!pCondition.holds()) {
			assertTrue("timed out waiting for " + pWhat, System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
			LockSupport.parkNanos(2000000);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Waits until the player's connection reads its shadow socket: the socket's pipe takes writes only while the
	 * thread that read it last is alive, which is at first the thread that did the version exchange and handed over.
	 */
	static void waitForReader(ConnectedPlayer pPlayer) throws Exception {
		// The connection's reading thread is fetched by reflection. A thread blocked on an empty
		// PipedInputStream sits in a timed wait inside read, which is the state checked for.
		final Thread reader = ReflectionHelpers.getField(pPlayer.connection, "mFetcherThread");
		waitFor("the connection's reader", () -> reader.getState() == Thread.State.TIMED_WAITING
				&& Arrays.toString(reader.getStackTrace()).contains("java.io.PipedInputStream.read"));
	}

	/** The first four bytes of the next 5 byte message: what, target and two params. */
	static String msg(final InputStream pIn) throws Exception {
		// Messages are five bytes long and only the first four are returned, e.g. bytes 11 1 3 0 0
		// give the string 11 1 3 0.
		waitFor("a message", () -> pIn.available() >= 5);
		byte[] b = new byte[5];
		new DataInputStream(pIn).readFully(b);
		return b[0] + " " + b[1] + " " + b[2] + " " + b[3];
	}

	/**
	 * Builds one string from the level name, size, lives, duration, CPU count and every block in
	 * column order, so comparing two strings compares all of these at once.
	 */
	static String describe(GameConfig pConfig) {
		Level l = pConfig.level;
		StringBuilder sb = new StringBuilder(l.getName() + " " + l.w + "x" + l.h + " lives " + pConfig.numLives
				+ " duration " + pConfig.gameDuration + " cpus " + pConfig.cpuCount + ":");
		for (int x = 0; x < l.w; x++) {
			for (int y = 0; y < l.h; y++) {
				sb.append(l.getBlock(x, y));
			}
		}
		return sb.toString();
	}

	@Before
	public void setUp() {
		mGM.reset();
		shadowOf(mAdapter).setEnabled(true);
		// With Bluetooth on but only connectable, the activity starts by asking to be made
		// discoverable, as the first test checks. The last test sets discoverable instead.
		shadowOf(mAdapter).setScanMode(BluetoothAdapter.SCAN_MODE_CONNECTABLE);
	}

	@After
	public void tearDown() throws Exception {
		// the test's joiners leave: the host's connection threads end
		mGM.onConnectionLostHandler = null;
		for (ConnectedPlayer p : new ArrayList<ConnectedPlayer>(mGM.connectedPlayers)) {
			p.connection.cancel();
		}
		for (OutputStream os : mJoinerOuts) {
			os.close();
		}
		if (mAcceptThread != null) {
			// the shadow's server socket does not end a waiting accept() when closed, as the platform's does
			mAcceptThread.interrupt();
			mAcceptThread.join(5000);
		}
		final PlayersActivity activity = mController.get();
		// tearDown waits for the TCP server to exist before destroying, because the next check is
		// that destroy closed it.
		waitFor("port 2254 to be open", () -> activity.mTestServer != null);
		mController.pause().stop().destroy();
		assertTrue(activity.mTestServer.isClosed());
	}

	private PlayersActivity start() {
		mController = Robolectric.buildActivity(PlayersActivity.class).setup();
		return mController.get();
	}

	private ArrayList<String> listedNames(PlayersActivity pActivity) {
		ArrayList<String> names = new ArrayList<String>();
		LinearLayout holder = (LinearLayout) pActivity.findViewById(R.id.playersHolder);
		for (int i = 0; i < holder.getChildCount(); i++) {
			names.add(((TextView) holder.getChildAt(i).findViewById(R.id.playerName)).getText().toString());
		}
		return names;
	}

	/** A joiner's device connects to the host's RFCOMM service and does the version exchange. */
	private BluetoothSocket connect(BluetoothServerSocket pServer, String pName, String pAddress, PipedInputStream pSink) throws Exception {
		BluetoothDevice device = ShadowBluetoothDevice.newInstance(pAddress);
		shadowOf(device).setName(pName);
		// Returns the socket that the host's waiting accept receives for this device.
		BluetoothSocket socket = shadowOf(pServer).deviceConnected(device);
		// a sink that holds the whole long message, as the main thread writes it at once
		shadowOf(socket).setOutputStream(new PipedOutputStream(pSink));
		// The input feeder is what the host reads: the joiner writes version 4 into it, then
		// expects the host's own 4 back in the sink.
		OutputStream out = shadowOf(socket).getInputStreamFeeder();
		mJoinerOuts.add(out);
		out.write(4);
		out.flush();
		waitFor("the version", () -> pSink.available() > 0);
		assertEquals(4, pSink.read());
		return socket;
	}

	@Test
	public void hostPlaysWithBluetoothAndTcpJoinersThroughToTheGame() throws Exception {
		final PlayersActivity activity = start();
		// On start, the activity asks for discoverability before it listens.
		Intent ask = shadowOf(activity).getNextStartedActivity();
		assertEquals(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE, ask.getAction());
		// the platform hands back the discoverable duration as the result code
		shadowOf(activity).receiveResult(ask, 120, null);
		mAcceptThread = activity.mAcceptThread;
		// The accept thread's server socket is read by reflection so the test can connect devices
		// to it.
		BluetoothServerSocket server = ReflectionHelpers.getField(mAcceptThread, "mServer");

		// The 1 << 20 byte pipe is large enough to take the whole long message in one write.
		PipedInputStream sinkA = new PipedInputStream(1 << 20);
		connect(server, "Alice", "00:11:22:33:44:01", sinkA);
		waitFor("Alice listed", () -> listedNames(activity).contains("Alice"));
		// The first joiner's reader must be waiting on its pipe before a second joiner or any
		// message arrives.
		waitForReader(mGM.connectedPlayers.get(0));

		// Carol joins and is removed; the platform ends the reads of a closed socket, the shadow's pipe needs closing
		PipedInputStream sinkC = new PipedInputStream();
		BluetoothSocket carol = connect(server, "Carol", "00:11:22:33:44:03", sinkC);
		waitFor("Carol listed", () -> listedNames(activity).size() == 2);
		waitForReader(mGM.connectedPlayers.get(1));
		LinearLayout holder = (LinearLayout) activity.findViewById(R.id.playersHolder);
		holder.getChildAt(1).findViewById(R.id.removeBtn).performClick();
		// Removing a player makes the host send that joiner a message that starts with 0.
		assertEquals("0", msg(sinkC).split(" ")[0]);
		shadowOf(carol).getInputStreamFeeder().close();
		// Two players remain: the host and the first joiner.
		waitFor("Carol gone", () -> mGM.connectedPlayers.size() == 1 && mGM.players.size() == 2);
		assertEquals("[Alice]", listedNames(activity).toString());

		// The TCP server opens on its own thread, so connecting is retried every 10 ms for up to
		// five seconds.
		Socket tcp = null;
		long end = System.currentTimeMillis() + 5000;
		while (tcp == null) {
			try {
				tcp = new Socket("localhost", 2254);
			} catch (IOException e) {
				assertTrue("port 2254 not open", System.currentTimeMillis() < end);
				LockSupport.parkNanos(10000000);
			}
		}
		mJoinerOuts.add(tcp.getOutputStream());
		waitFor("the TCP joiner listed", () -> listedNames(activity).size() == 2);
		// The TCP joiner is listed under the name TEST.
		assertEquals("[Alice, TEST]", listedNames(activity).toString());
		InputStream inA = sinkA;
		InputStream inB = tcp.getInputStream();
		OutputStream outA = mJoinerOuts.get(0);
		OutputStream outB = tcp.getOutputStream();

		activity.findViewById(R.id.startGameBtn).performClick();
		// Starting the game sends each joiner message 11 with its own player index, 1 or 2, and
		// the player count 3.
		assertEquals("11 1 3 0", msg(inA));
		assertEquals("11 2 3 0", msg(inB));
		Intent choose = shadowOf(activity).getNextStartedActivity();
		assertEquals(ChoosePlayerActivity.class.getName(), choose.getComponent().getClassName());
		shadowOf(activity).receiveResult(choose, Activity.RESULT_OK, new Intent()
				.putExtra("com.ralretix.bomberman.AVATAR", 2).putExtra("com.ralretix.bomberman.BOMB", 3));
		Intent setup = shadowOf(activity).getNextStartedActivity();
		assertEquals(GameSetupActivity.class.getName(), setup.getComponent().getClassName());
		mGM.config.level = LevelsManager.getInstance(activity).loadLevel("Classic", LevelsManager.SOURCE_EMBEDDED);
		mGM.config.cpuCount = 0;
		mGM.config.numLives = 3;
		mGM.config.gameDuration = 120;
		shadowOf(activity).receiveResult(setup, Activity.RESULT_OK, null);
		// After setup, a dialog shows while the host waits for the joiners' choices.
		assertTrue(ShadowDialog.getLatestDialog().isShowing());

		// each joiner sends its choice; the host waits for every one of them
		outA.write(new byte[] {12, 1, 5, 1, 0});
		outA.flush();
		waitFor("Alice's choice", () -> mGM.players.get(1).avatar == 5);
		// One joiner's choice is not enough, and nothing is started until the second one arrives.
		assertNull(shadowOf(activity).peekNextStartedActivity());
		outB.write(new byte[] {12, 2, 7, 4, 0});
		outB.flush();
		waitFor("the game to start", () -> shadowOf(activity).peekNextStartedActivity() != null);
		assertEquals(BombermanActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertTrue(activity.isFinishing());
		assertEquals(GameManager.MODE_SERVER, mGM.mode);
		assertEquals(3, mGM.numPlayers);
		String hostPlayers = "";
		for (PlayerData p : mGM.players) {
			hostPlayers += p.avatar + "/" + p.bomb + " ";
		}
		// The host's own 2/3 comes first, then 5/1 and 7/4 from the two joiners' messages.
		assertEquals("2/3 5/1 7/4 ", hostPlayers);

		// both joiners get every choice relayed and the long message 1 with the host's GameConfig
		InputStream[] ins = {inA, inB};
		for (int j = 0; j < 2; j++) {
			String[] players = new String[3];
			for (int i = 0; i < 3; i++) {
				String[] m = msg(ins[j]).split(" ");
				assertEquals("12", m[0]);
				// Each relayed choice is placed by the player index it carries, so the check does
				// not depend on arrival order.
				players[Integer.parseInt(m[1])] = m[2] + "/" + m[3] + " ";
			}
			assertEquals(hostPlayers, String.join("", players));
			// The header of long message 1 carries the receiving joiner's own index in its third
			// byte, 1 then 2.
			assertEquals("-1 1 " + (j + 1), msg(ins[j]).substring(0, 6));
			// The config is read straight from the stream with GameConfig's stream constructor and
			// must describe the same as the host's.
			assertEquals(describe(mGM.config), describe(new GameConfig(activity, ins[j])));
		}
	}

	@Test
	public void hostAnswersAHeartbeatWhileStartingTheGame() throws Exception {
		final PlayersActivity activity = start();
		shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), 120, null);
		mAcceptThread = activity.mAcceptThread;
		BluetoothServerSocket server = ReflectionHelpers.getField(mAcceptThread, "mServer");
		final PipedInputStream sinkA = new PipedInputStream();
		final PipedInputStream sinkB = new PipedInputStream();
		BluetoothSocket alice = connect(server, "Alice", "00:11:22:33:44:01", sinkA);
		waitFor("Alice listed", () -> listedNames(activity).size() == 1);
		waitForReader(mGM.connectedPlayers.get(0));
		connect(server, "Bob", "00:11:22:33:44:02", sinkB);
		waitFor("Bob listed", () -> listedNames(activity).size() == 2);
		// Alice's link is slow: the host's answer to her heartbeat request gets through once Bob has the start
		final OutputStream link = alice.getOutputStream();
		final CountDownLatch stalled = new CountDownLatch(1);
		// Wraps the first joiner's link: a write that starts with -3 is held until the second
		// joiner's sink has 10 bytes (two messages) or five seconds pass. The latch tells the test
		// that the hold has begun.
		shadowOf(alice).setOutputStream(new PipedOutputStream() {
			@Override
			public void write(byte[] b, int off, int len) throws IOException {
				long end = System.currentTimeMillis() + 5000;
				while (b[off] == -3 && sinkB.available() < 10 && System.currentTimeMillis() < end) {
					stalled.countDown();
					LockSupport.parkNanos(2000000);
				}
				link.write(b, off, len);
			}
		});
		// The first joiner sends the heartbeat request -2 1 0 0 0, whose answer from the host
		// starts with -3.
		mJoinerOuts.get(0).write(new byte[] {-2, 1, 0, 0, 0});
		mJoinerOuts.get(0).flush();
		waitFor("the slow answer", () -> stalled.getCount() == 0);
		// The start is pressed while that answer is still held on the first link.
		activity.findViewById(R.id.startGameBtn).performClick();
		// Each joiner gets the relayed request before its start message. On the held link, the -3
		// answer arrives only after the start.
		assertEquals("-2 1 0 0", msg(sinkB));
		assertEquals("11 2 3 0", msg(sinkB));
		assertEquals("-2 1 0 0", msg(sinkA));
		assertEquals("11 1 3 0", msg(sinkA));
		assertEquals("-3", msg(sinkA).split(" ")[0]);
	}

	@Test
	public void hostReopensWithOneListenerAfterTheVersionDialog() throws Exception {
		final PlayersActivity activity = start();
		shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), 120, null);
		final Thread old = activity.mAcceptThread;
		BluetoothServerSocket server = ReflectionHelpers.getField(old, "mServer");
		// This device sends version 5 instead of 4, which brings up the version dialog.
		BluetoothSocket newer = shadowOf(server).deviceConnected(ShadowBluetoothDevice.newInstance("00:11:22:33:44:05"));
		shadowOf(newer).getInputStreamFeeder().write(5);
		waitFor("the version dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		// Dismissing with the negative button makes the host replace its listener with a new
		// accept thread.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		waitFor("the listener reopened", () -> activity.mAcceptThread != old);
		mAcceptThread = activity.mAcceptThread;
		// the platform's closed server socket ends a waiting accept(), as this interrupt does
		old.interrupt();
		old.join(5000);
		// Only the replacement listener may still be running.
		assertFalse("the old listener still runs", old.isAlive());
	}

	@Test
	public void hostTakesNoJoinersAfterStart() throws Exception {
		// With the adapter already discoverable, the activity starts listening at once, without
		// asking.
		shadowOf(mAdapter).setScanMode(BluetoothAdapter.SCAN_MODE_CONNECTABLE_DISCOVERABLE);
		final PlayersActivity activity = start();
		mAcceptThread = activity.mAcceptThread;
		activity.findViewById(R.id.startGameBtn).performClick();
		waitFor("port 2254 to be open", () -> activity.mTestServer != null);
		// the host comes back from the choose-player screen
		mController.pause().stop().restart().resume();
		assertNull(activity.mAcceptThread);
	}

	@Test
	public void hostGivesUpWhenNotMadeDiscoverable() throws Exception {
		PlayersActivity activity = start();
		Intent ask = shadowOf(activity).getNextStartedActivity();
		assertEquals(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE, ask.getAction());
		// Refusing the discoverable request finishes the screen with a toast and starts no
		// listener.
		shadowOf(activity).receiveResult(ask, Activity.RESULT_CANCELED, null);
		assertEquals("Cannot create game when device isn't discoverable.", ShadowToast.getTextOfLatestToast());
		assertTrue(activity.isFinishing());
		assertNull(activity.mAcceptThread);
	}
}
