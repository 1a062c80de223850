/*
 * Exercises each job of the app's automation agent over its socket. Before each test the app
 * starts through AppRunner with a router object, MainActivity comes on top, and a Handshake is
 * sent. Each later request is a methodCall built by raw, then written and awaited through
 * AndroidHost.call, which turns the main looper until a reply arrives. Events the agent pushes
 * meanwhile collect in AndroidHost.events and are checked with awaitEvent. Element ids in requests
 * are view hash codes that GetElementTree must list, and every wait goes through turnUntil so
 * screens, services and frames keep moving.
 */
package com.proyecto.avansis.miwifimovistar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.garsavio.AndroidHost;
import com.garsavio.rpc.RpcMessage;
import com.proyecto.avansis.miwifimovistar.hito2.CodigoAccesoAppPrimeraVezActivity;
import com.proyecto.avansis.miwifimovistar.hito2.CodigoAccesoAppTutorial1Activity;
import com.proyecto.avansis.miwifimovistar.hito2.CodigoAccesoRouterActivity;
import com.proyecto.avansis.miwifimovistar.hito2.InformacionActivity;
import com.proyecto.avansis.miwifimovistar.hito2.InicioActivity;
import com.proyecto.avansis.miwifimovistar.hito2.PortsActivity;
import com.proyecto.avansis.miwifimovistar.hito2.TutorialActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.StringWriter;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import redstone.xmlrpc.XmlRpcSerializer;
import standin.RouterStandIn;

/** Each job of the automation agent, through the app started the program's way (AppRunner). */
@RunWith(RobolectricTestRunner.class)
public class AgentJobsTest {
	private RouterStandIn router;
	private Socket socket;
	/**
	 * Grows by one with each raw call, so every request has a fresh id; tests read nextId - 1 to
	 * match a reply to the last request sent.
	 */
	private int nextId = 1;

	@Before
	public void startTheApp() throws Exception {
		router = AppHost.router("amper");
		AppHost.setUp("amper", router.ssid[0]);
		AppRunner.start(router);
		// Waits up to 30 s, turning the looper so the activities the app starts get launched,
		// until MainActivity is on top; the agent is connected only after that.
		assertTrue(AndroidHost.turnUntil(() -> AndroidHost.top() instanceof MainActivity, 30000));
		socket = AndroidHost.connect();
		assertEquals("OK", rpc("Handshake"));
		// A condition that never holds makes turnUntil a plain 300 ms wait with the looper still
		// turning, so queued work runs before the test's first request; its false result is
		// ignored.
		AndroidHost.turnUntil(() -> false, 300);
	}

	@After
	public void stop() throws IOException {
		// The socket closes before the router stops; the next test's setup makes a new pair.
		socket.close();
		router.stop();
	}

	/**
	 * Builds a methodCall with an id element, the method name and one param per argument, each
	 * serialized by XmlRpcSerializer, and returns the reply text as it came, faults included;
	 * raw("Increment", 41) sends id n, method Increment and a single param holding 41, and leaves
	 * nextId at n + 1.
	 */
	private String raw(String method, Object... params) throws IOException {
		StringWriter xml = new StringWriter();
		xml.write("<methodCall><id>" + nextId++ + "</id><methodName>" + method + "</methodName><params>");
		for (Object param : params) {
			xml.write("<param>");
			new XmlRpcSerializer().serialize(param, xml);
			xml.write("</param>");
		}
		xml.write("</params></methodCall>");
		return AndroidHost.call(socket, xml.toString());
	}

	private Object rpc(String method, Object... params) throws IOException {
		String reply = raw(method, params);
		// The reply text is the assertion message, so a failing test shows the fault it got.
		assertTrue(reply, !reply.contains("<fault>"));
		// Only the first param is returned; methods with no return value give null here, which the
		// tests check with assertNull.
		return RpcMessage.parse(new ByteArrayInputStream(reply.getBytes(StandardCharsets.UTF_8))).params.get(0);
	}

	private List<Map<String, Object>> tree() throws IOException {
		// Unchecked cast: GetElementTree answers with a list of maps keyed Id, Text, Parent and so
		// on.
		return (List<Map<String, Object>>) rpc("GetElementTree");
	}

	/** The id of the element of the given view, as GetElementTree gives it. */
	private int idOf(View view) throws IOException {
		// Returns the view's hash code only after finding it among the tree's Id values, so a test
		// fails here, naming the view, if the agent does not list it.
		for (Map<String, Object> element : tree()) {
			if (element.get("Id").equals(view.hashCode())) {
				return view.hashCode();
			}
		}
		throw new AssertionError("not in the tree: " + view);
	}

	private int idOf(int viewId) throws IOException {
		// Looks the view up on the top screen only.
		return idOf(AndroidHost.top().findViewById(viewId));
	}

	/** The id of the element that shows the text. */
	private int idOfText(String text) throws IOException {
		// The first element in tree order whose Text matches wins; elements without text give null
		// and never match, since text.equals(null) is false.
		for (Map<String, Object> element : tree()) {
			if (text.equals(element.get("Text"))) {
				return (Integer) element.get("Id");
			}
		}
		throw new AssertionError("no element shows " + text);
	}

	private int configureButton() throws IOException {
		return idOfText("Configura tu red");
	}

	private boolean screenIs(Class<? extends Activity> screen) {
		// False if that class is not on top within 30 s.
		return AndroidHost.turnUntil(() -> screen.isInstance(AndroidHost.top()), 30000);
	}

	private Activity openScreen(Intent intent) {
		// Starting from the top activity lets AndroidHost.turn take the intent from the
		// started-activity queue and launch it; the wait ends once the top screen's class name
		// equals the intent's component.
		AndroidHost.top().startActivity(intent);
		AndroidHost.turnUntil(() -> intent.getComponent().getClassName().equals(AndroidHost.top().getClass().getName()), 30000);
		return AndroidHost.top();
	}

	private Activity openPortsForm() {
		return openScreen(new Intent(AppHost.context(), PortsActivity.class).putExtra("id_image", "0")
				.putExtra("name", "portatil").putExtra("ip", "192.168.1.40").putExtra("mac", "aa:bb:cc:dd:ee:40"));
	}

	@Test
	public void handshakeIncrementAndNoOp() throws Exception {
		assertEquals("OK", rpc("Handshake"));
		assertEquals(42, rpc("Increment", 41));
		// Written straight to the socket: NoOpCommand is expected to get no reply, and call would
		// wait for one.
		socket.getOutputStream().write("<methodCall><id>77</id><methodName>NoOpCommand</methodName><params></params></methodCall>".getBytes(StandardCharsets.UTF_8));
		AndroidHost.turnUntil(() -> false, 500);
		// Had the no-op been answered, its reply with id 77 would be read first; a reply carrying
		// the Handshake's own id shows nothing was queued.
		assertTrue(raw("Handshake").contains("<id>" + (nextId - 1) + "</id>"));

		String increment = "<methodCall><id>%d</id><methodName>Increment</methodName><params><param><value><i4>%d</i4></value></param></params></methodCall>";
		// Two requests in one write: call returns only up to the first methodResponse, the reply
		// with id 81, and leaves the rest buffered.
		assertTrue(AndroidHost.call(socket, String.format(increment, 81, 1) + String.format(increment, 82, 2)).contains("<id>81</id>"));
		// An empty request writes nothing, so this call just collects the next reply, id 82, to
		// the second request above.
		assertTrue(AndroidHost.call(socket, "").contains("<id>82</id>"));
		String answer = "<methodResponse><id>5</id><params><param><value><i4>0</i4></value></param></params></methodResponse>";
		// A methodResponse sent to the agent ahead of a request must not stop that request, id 83,
		// from being answered.
		assertTrue(AndroidHost.call(socket, answer + String.format(increment, 83, 3)).contains("<id>83</id>"));
	}

	@Test
	public void rootChildrenAndTree() throws Exception {
		// The root is id 0; its children include the top activity by hash code, and the first
		// child's class name is reported as android.app.Activity.
		assertEquals(0, rpc("GetRootId"));
		List<Object> children = (List<Object>) rpc("GetChildIds", 0);
		assertTrue(children.contains(AndroidHost.top().hashCode()));
		List<Map<String, Object>> properties = (List<Map<String, Object>>) rpc("GetChildProperties", 0);
		assertEquals("android.app.Activity", properties.get(0).get("Classname"));
		List<Map<String, Object>> tree = tree();
		// The tree's first element has no parent, shown as -1.
		assertEquals(-1, tree.get(0).get("Parent"));
		assertTrue(configureButton() != 0);
	}

	@Test
	public void staticAndDynamicElementProperties() throws Exception {
		int button = configureButton();
		Map<String, Object> basic = (Map<String, Object>) rpc("GetElementProperties", button, false);
		assertEquals("Configura tu red", basic.get("Text"));
		// The boolean asks for dynamic properties too; with true the map must hold more entries
		// than with false.
		Map<String, Object> dynamic = (Map<String, Object>) rpc("GetElementProperties", button, true);
		assertTrue(dynamic.size() > basic.size());
		// An id no element has gives an empty map, not a fault.
		assertEquals(0, ((Map<?, ?>) rpc("GetElementProperties", 12345, false)).size());
		Map<String, Object> image = (Map<String, Object>) rpc("GetElementProperties", idOf(R.id.imageView1), false);
		// The actual ResourceId is the assertion message; it must name a drawable in the form
		// R.drawable.<name>.
		assertTrue(String.valueOf(image.get("ResourceId")), String.valueOf(image.get("ResourceId")).startsWith("R.drawable."));
	}

	/** The first view, depth first, that the test accepts. */
	private static View findView(View view, java.util.function.Predicate<View> test) {
		// Pre-order search: a view is tested before its children, and the first match down any
		// branch returns at once; null when nothing matches.
		if (test.test(view)) {
			return view;
		}
		// The instanceof test ends the loop at once for a leaf, before any cast.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = findView(((ViewGroup) view).getChildAt(i), test);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	@Test
	public void lookupAndStateOfAnElement() throws Exception {
		int button = configureButton();
		View view = findView(AndroidHost.top().getWindow().getDecorView(),
				v -> v instanceof android.widget.TextView && ((android.widget.TextView) v).getText().toString().equals("Configura tu red"));
		int[] origin = new int[2];
		view.getLocationOnScreen(origin);
		// The button's centre in screen coordinates: with origin (100, 400) and size 200 by 80 it
		// is (200, 440), a point ElementLookup must map back to the same element id.
		int x = origin[0] + view.getWidth() / 2;
		int y = origin[1] + view.getHeight() / 2;
		assertEquals(button, ((Map<?, ?>) rpc("ElementLookup", x, y)).get("Id"));
		assertEquals(true, rpc("ElementState", button));
	}

	@Test
	public void elementBytesAreTheDrawnScreen() throws Exception {
		// Captures element 0, the root, as PNG and decodes it with ImageIO so its pixels can be
		// counted.
		byte[] png = (byte[]) rpc("GetElementBytes", 0, "png", 90);
		java.awt.image.BufferedImage image = javax.imageio.ImageIO.read(new ByteArrayInputStream(png));
		int dark = 0;
		for (int y = 0; y < image.getHeight(); y++) {
			for (int x = 0; x < image.getWidth(); x++) {
				int rgb = image.getRGB(x, y);
				// A pixel is dark when red, green and blue add up to under 200: (60, 60, 60) sums
				// to 180 and counts, (70, 70, 70) sums to 210 and does not.
				dark += (rgb >> 16 & 0xff) + (rgb >> 8 & 0xff) + (rgb & 0xff) < 200 ? 1 : 0;
			}
		}
		assertTrue("texts and lines are drawn", dark > 500);
	}

	/** Whether the agent pushed a tap, long or short as asked (its one boolean parameter). */
	private static boolean tapPushed(boolean longPress) {
		// XML-RPC writes a boolean as 1 or 0, so this matches an EventClick whose parameter is the
		// press length asked for.
		return AndroidHost.events.stream().anyMatch(event -> event.contains("<methodName>EventClick</methodName>")
				&& event.contains("<param><value><boolean>" + (longPress ? 1 : 0) + "</boolean></value></param>"));
	}

	/**
	 * The long press comes first, on the screen that the agent's watcher saw settled when the client
	 * connected, once its loading dialog has closed: the watcher reads a window shown or hidden within
	 * 800 ms of a press as the press's end, and after a change of screen the old window's hiding can
	 * reach it a second or more later.
	 */
	@Test
	public void typeTextTapsAndLongPressesButtonsAndTheyAreRecorded() throws Exception {
		// Waits until no dialog that ShadowDialog recorded is still showing, which covers the
		// loading dialog, then lets a quiet second pass.
		assertTrue(AndroidHost.turnUntil(() -> ShadowDialog.getShownDialogs().stream().noneMatch(android.app.Dialog::isShowing), 30000));
		AndroidHost.turnUntil(() -> false, 1000);
		// The trailing true asks for a long press; TypeText answers with no value.
		assertNull(rpc("TypeText", configureButton(), "Center", true));
		assertTrue(screenIs(AVConfiguraTuRedActivity.class));
		assertTrue(AndroidHost.awaitEvent(socket, "EventClick", 20000));
		assertTrue(tapPushed(true));

		// Cleared so the next check sees only the short tap pushed from here on.
		AndroidHost.events.clear();
		// With the password_router preference removed, the test expects the button on
		// InicioActivity to lead to CodigoAccesoAppTutorial1Activity.
		AppHost.prefs().edit().remove("password_router").commit();
		openScreen(new Intent(AppHost.context(), InicioActivity.class));
		assertNull(rpc("TypeText", idOfText("Configurar mi router"), "Center", false));
		assertTrue(screenIs(CodigoAccesoAppTutorial1Activity.class));
		assertTrue(AndroidHost.awaitEvent(socket, "EventClick", 20000));
		assertTrue(tapPushed(false));
		// Its reply is not checked; the screen it leads to is.
		rpc("TypeText", idOfText("Siguiente"), "Center", false);
		assertTrue(screenIs(CodigoAccesoAppPrimeraVezActivity.class));
	}

	@Test
	public void touchEventsPressAButtonAndAreRecordedRaw() throws Exception {
		rpc("SetRawRecording", true);
		int button = configureButton();
		// A start and an end at the same centre make a tap, which must open the next screen.
		rpc("TouchEvent", button, "Center", "TouchStart");
		rpc("TouchEvent", button, "Center", "TouchEnd");
		assertTrue(screenIs(AVConfiguraTuRedActivity.class));
		assertTrue(AndroidHost.awaitEvent(socket, "EventTouch", 20000));
	}

	@Test
	public void keyPressBackLeavesTheScreenAndIsRecorded() throws Exception {
		rpc("TypeText", configureButton(), "Center", false);
		assertTrue(screenIs(AVConfiguraTuRedActivity.class));
		// A plain key returns no value.
		assertNull(rpc("KeyPress", 0, "A"));
		AndroidHost.turnUntil(() -> false, 700);
		// Braces name a special key; {BACK} must leave AVConfiguraTuRedActivity for MainActivity.
		rpc("KeyPress", 0, "{BACK}");
		assertTrue(screenIs(MainActivity.class));
		assertTrue(AndroidHost.awaitEvent(socket, "EventKeySequence", 20000));
	}

	@Test
	public void deviceInputPressesBack() throws Exception {
		rpc("TypeText", configureButton(), "Center", false);
		assertTrue(screenIs(AVConfiguraTuRedActivity.class));
		// Unlike KeyPress, this passes Android's own KEYCODE_BACK.
		rpc("SendDeviceInput", android.view.KeyEvent.KEYCODE_BACK, 0);
		assertTrue(screenIs(MainActivity.class));
	}

	@Test
	public void gesturesSwipeTheTutorialPages() throws Exception {
		Activity tutorial = openScreen(new Intent(AppHost.context(), TutorialActivity.class));
		ViewPager pager = (ViewPager) tutorial.findViewById(R.id.pager);
		// Gesture on the pager's centre must turn it to page 1.
		rpc("Gesture", idOf(pager), "Center", 180.0, "0.8", 10, 300);
		assertTrue(AndroidHost.turnUntil(() -> pager.getCurrentItem() == 1, 30000));

		int[] origin = new int[2];
		pager.getLocationOnScreen(origin);
		int y = origin[1] + pager.getHeight() / 2;
		// A right-to-left swipe at mid-height, from 10 px inside the right edge to 10 px inside
		// the left, which must turn the pager one page on.
		rpc("SendDeviceGesture", origin[0] + pager.getWidth() - 10, y, origin[0] + 10, y);
		assertTrue(AndroidHost.turnUntil(() -> pager.getCurrentItem() == 2, 30000));

		// Waits until the page tagged 3 exists, then asks ElementState of a view on it; the test
		// expects that to bring page 3 into view.
		assertTrue(AndroidHost.turnUntil(() -> pager.findViewWithTag(3) != null, 30000));
		View onNextPage = pager.findViewWithTag(3).findViewById(R.id.imageView1);
		rpc("ElementState", idOf(onNextPage));
		assertTrue(AndroidHost.turnUntil(() -> pager.getCurrentItem() == 3, 30000));
	}

	@Test
	public void setElementPropertyTypesIntoAnEditText() throws Exception {
		Activity form = openPortsForm();
		EditText name = (EditText) form.findViewById(R.id.editText1);
		// Arguments are element id, new value, then the property name.
		rpc("SetElementProperty", idOf(name), "Juegos", "Text");
		assertTrue(AndroidHost.turnUntil(() -> name.getText().toString().equals("Juegos"), 30000));
	}

	@Test
	public void setElementValueHighlightsTheElement() throws Exception {
		// SetElementValue returns no value; its effect is a view of class HighlightView found
		// under the decor view.
		assertNull(rpc("SetElementValue", configureButton(), 1500));
		View decor = AndroidHost.top().getWindow().getDecorView();
		assertTrue(AndroidHost.turnUntil(() -> findView(decor, v -> v.getClass().getSimpleName().equals("HighlightView")) != null, 30000));
	}

	@Test
	public void actionDispatcherCallsReadsAndWritesMembers() throws Exception {
		int pager = idOf(R.id.viewPager);
		// setmember writes the field by name; getmember reading it back and callmethod calling the
		// getter both give 3, showing the write reached the pager itself.
		assertEquals(true, rpc("ActionDispatcher", pager, "setmember", "mOffscreenPageLimit", 3));
		assertEquals(3, rpc("ActionDispatcher", pager, "getmember", "mOffscreenPageLimit"));
		assertEquals(3, rpc("ActionDispatcher", pager, "callmethod", "getOffscreenPageLimit"));
		assertNull(rpc("ActionDispatcher", pager, "util", "closekeyboard"));
		java.io.File kept = new java.io.File(android.os.Environment.getExternalStorageDirectory(), "kept.txt");
		kept.getParentFile().mkdirs();
		assertTrue(kept.createNewFile());
		// deletedir with an empty path must not remove the storage root: the file made just before
		// has to survive.
		assertNull(rpc("ActionDispatcher", pager, "util", "deletedir", ""));
		assertTrue("the storage root stays", kept.exists());
	}

	@Test
	public void actionDispatcherSelectsSpinnerItemsAndScrollsLists() throws Exception {
		Activity form = openPortsForm();
		Spinner protocols = (Spinner) form.findViewById(R.id.spinner1);
		rpc("TouchEvent", idOf(protocols), "Center", "TouchStart");
		AndroidHost.turnUntil(() -> false, 500);
		// SelectItemAt takes the item position; the selection is checked on the spinner itself,
		// then the pushed EventAction.
		rpc("ActionDispatcher", idOf(protocols), "SelectItemAt", 2);
		assertTrue(AndroidHost.turnUntil(() -> protocols.getSelectedItemPosition() == 2, 30000));
		assertTrue(AndroidHost.awaitEvent(socket, "EventAction", 20000));

		Activity tips = openScreen(new Intent(AppHost.context(), AVConsejosParaTuRouterActivity.class).putExtra("extra_nivel", 1).putExtra("extra_seleccion_opcion", 0));
		ListView rows = (ListView) tips.findViewById(R.id.listview);
		rpc("ActionDispatcher", idOf(rows), "ScrollToIndex", 4);
		// After ScrollToIndex 4 the first shown row's top lies above the list's top, so a negative
		// value means the list scrolled.
		assertTrue(AndroidHost.turnUntil(() -> rows.getChildAt(0).getTop() < 0, 30000));
	}

	@Test
	public void aTapBesideAnErrorBubbleGoesToTheScreenUnderIt() throws Exception {
		CodigoAccesoRouterActivity access = (CodigoAccesoRouterActivity) openScreen(new Intent(AppHost.context(), CodigoAccesoRouterActivity.class));
		EditText code = (EditText) access.findViewById(R.id.editText2);
		// The test expects this code to be refused: it waits for the field's error bubble, then
		// taps Cancelar beside it, which must reach the screen under the bubble and open
		// InformacionActivity.
		code.setText("9999");
		access.Accept(null);
		assertTrue(AndroidHost.turnUntil(() -> code.getError() != null, 30000));
		AndroidHost.turnUntil(() -> false, 300);
		rpc("TypeText", idOfText("Cancelar"), "Center", false);
		assertTrue(screenIs(InformacionActivity.class));
	}

	@Test
	public void setOrientationTurnsTheScreen() throws Exception {
		openScreen(new Intent(AppHost.context(), TutorialActivity.class));
		rpc("SetOrientation", "LandscapeLeft");
		// AndroidHost.turn rotates the display when the top screen requests an orientation, so the
		// configuration turns landscape.
		assertTrue(AndroidHost.turnUntil(() -> AndroidHost.top().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE, 30000));
		Map<String, Object> screen = (Map<String, Object>) rpc("GetElementProperties", AndroidHost.top().hashCode(), false);
		assertEquals("LandscapeLeft", screen.get("DeviceOrientation"));
		assertEquals(470, screen.get("Width"));
	}

	@Test
	public void typingIntoAFieldIsRecordedAsAValue() throws Exception {
		Activity form = openPortsForm();
		EditText name = (EditText) form.findViewById(R.id.editText1);
		// The field is tapped first; keys A, B and C then type lowercase abc, and the agent must
		// push EventSetValue.
		rpc("TypeText", idOf(name), "Center", false);
		AndroidHost.turnUntil(() -> false, 500);
		for (String key : new String[] {"A", "B", "C"}) {
			rpc("KeyPress", 0, key);
			AndroidHost.turnUntil(() -> false, 500);
		}
		assertEquals("abc", name.getText().toString());
		assertTrue(AndroidHost.awaitEvent(socket, "EventSetValue", 20000));
	}

	@Test
	public void resetAppClosesTheScreens() throws Exception {
		Activity main = AndroidHost.top();
		// Written directly with no reply awaited, since the app kills its own process on ResetApp;
		// killed() reads Robolectric's record of that.
		socket.getOutputStream().write("<methodCall><id>5</id><methodName>ResetApp</methodName><params></params></methodCall>".getBytes(StandardCharsets.UTF_8));
		assertTrue(AndroidHost.turnUntil(AndroidHost::killed, 30000));
		// The main screen must have been finished as well.
		assertTrue(main.isFinishing());
	}

	@Test
	public void faultReplies() throws Exception {
		// Each bad request gets a fault naming the problem: an unknown key, an unknown
		// orientation, a string where an integer id belongs, too few gesture arguments.
		assertTrue(raw("KeyPress", 0, "{NOSUCHKEY}").contains("MobileKeyPress: Unknown key"));
		assertTrue(raw("SetOrientation", "Sideways").contains("Failed to change device orientation to Sideways"));
		assertTrue(raw("TypeText", "x", "Center", false).contains("Invalid type. Expected Integer"));
		assertTrue(raw("Gesture", 0).contains("Invalid number of Arguments"));
		String unknown = raw("NoSuchThing");
		// An unknown method is answered as a normal params reply holding the message as a string
		// and the request's id, not as a fault.
		assertTrue(unknown, unknown.contains("<id>" + (nextId - 1) + "</id><params><param><value><string>Unknown Method: NoSuchThing</string>"));
		// The agent still answers after the faults.
		assertNotNull(rpc("Handshake"));
	}
}
