/*
 * Keeps one registry, for the whole process, of named scenes and moves each scene through create,
 * show, hide, update and destroy. It also edits single elements inside those scenes. Three static
 * maps hold the live scenes, the state bundles that destroyed scenes leave behind, and a Context
 * registered for each scene. Nearly every public method synchronizes on the class, so these maps
 * are read and written under one monitor. A separate lock guards the optional Handler that is told
 * when scenes are created or destroyed. Overlay scenes are shown by adding the scene view straight
 * to a WindowManager, and other scenes run as activities. Work on a visible scene is handed to the
 * MonitorService or to an in-package broadcast instead of being done directly. Element setters
 * find the element, change its model, then refresh its view only when both the element and its
 * scene are visible.
 */
package net.ixletro.android.taskerm;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.ConcurrentModificationException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class SceneManager {

	/**
	 * Message code sent to the registered handler once createScene has added a scene to the
	 * registry.
	 */
	public static int SCENE_CREATED_WHAT = 1;
	/**
	 * Has no initializer, so it holds 0 unless assigned elsewhere. A handler tells the two
	 * messages apart only while this differs from SCENE_CREATED_WHAT, which is 1.
	 */
	public static int SCENE_DESTROYED_WHAT;

	/**
	 * Live scenes keyed by name. An entry exists from createScene until destroyScene,
	 * destroyAllScenes or replaceScene removes it, and every lookup in this class goes through
	 * this map.
	 */
	private static Map<String, Scene> scenes = new HashMap<>();
	/**
	 * State bundles kept from destroyed scenes, so a later caller can collect them with
	 * removeSavedState. createScene drops the entry for a name when a scene of that name is
	 * created again.
	 */
	private static Map<String, Bundle> savedStates = new HashMap<>();
	/**
	 * Context registered by callers for each scene name. destroyScene and removeScene drop it, and
	 * destroyAllScenes clears the whole map.
	 */
	private static Map<String, Context> sceneContexts = new HashMap<>();

	/**
	 * Guarded by lock, not by the class monitor, so setHandler and the two notification sites
	 * agree on one handler reference.
	 */
	private static Handler handler = null;
	private static Object lock = new Object();

	/**
	 * Not synchronized on the class, only on lock, so swapping the handler never waits for a long
	 * scene operation that holds the class monitor.
	 */
	public static void setHandler(Handler h) {
		synchronized (lock) {
			handler = h;
		}
	}

	public static synchronized int getSceneCount() {
		return scenes.size();
	}

	public static synchronized boolean hasScene(String sceneName) {
		return scenes.containsKey(sceneName);
	}

	/**
	 * Returns null when the scene is unknown or has no state. Otherwise it returns whatever the
	 * scene's getState gives.
	 */
	public static synchronized Bundle getSceneState(String sceneName) {
		Bundle b = null;
		if (hasScene(sceneName)) {
			Scene scene = scenes.get(sceneName);
			if (scene.hasState())
				b = scene.getState();
		}
		return b;
	}

	/**
	 * Hands back the state saved when the scene was destroyed and removes it from the map, so a
	 * second call for the same name returns null.
	 */
	public static synchronized Bundle removeSavedState(String sceneName) {
		return (savedStates.containsKey(sceneName)) ?
				savedStates.remove(sceneName) :
				null;
	}

	/**
	 * Returns false and does nothing for an unknown name. Otherwise it optionally hides the scene,
	 * unregisters it, runs its destroy callbacks, keeps its state, then releases views, context
	 * and memory, and finally notifies the handler.
	 */
	public static synchronized boolean destroyScene(Context context,
													String sceneName, boolean hideIfVisible) {
		boolean ok = false;

		if (hasScene(sceneName)) {
			Scene scene = SceneManager.getScene(sceneName);

			Logger.debug("SM", "destroyScene: vis: " + scene.isVisible() + " hideIfVis: " + hideIfVisible);

			// When the scene is still visible and hideIfVisible is false, destruction goes on with
			// the window or activity still showing. destroyAllScenes relies on this because it
			// calls hideScene itself first.
			if (scene.isVisible()) {
				if (hideIfVisible) {
					SceneManager.hideScene(context, sceneName, null, "destroyScene");
					Logger.debug("SM", "hideOverlayScene: hide scene done");
				} else {
					Logger.warn("SM", "destroyScene: still visible, but continuing !");
				}
			}

			// The scene leaves the map before the checks below. That way the empty-registry test
			// for cleanup and the scan for remaining web elements both leave this scene out.
			scenes.remove(sceneName);

			Logger.debug("SM", "call onDestroy");
			scene.onDestroy(context);
			scene.releaseResources();
			scene.dispatchMapEvent(MyMapView.LifecycleEvent.Destroy, null);

			// State is read after onDestroy, so it is captured as it stands once the destroy
			// callbacks have run. A scene with no state also removes any stale bundle left by an
			// earlier scene of the same name.
			if (scene.hasState())
				savedStates.put(sceneName, scene.getState());
			else
				savedStates.remove(sceneName);

			// SceneCleanup runs only when the setting is on and this was the last registered
			// scene.
			if (Settings.isSceneCleanupEnabled(context)) {
				if (SceneManager.scenes.isEmpty()) SceneCleanup.run();
			}

			// MyWebView is told only when no scene left in the registry has a WEB element.
			if (!isElementTypeInAnyScene(Element.ElementType.WEB))
                MyWebView.updateState(context, "destroyScene/" + sceneName);

			Logger.debug("SM", "clear views");
			View sceneView = scene.getSceneView();
			// clearViews is posted to the scene view's message queue instead of running here, so
			// it happens on that view's thread after this method returns.
			sceneView.post(new Runnable() { @Override public void run() {
				scene.clearViews();
			}});

			removeSceneContext(sceneName);

			Logger.debug("SM", "gc");
			// Asks the runtime for a garbage collection now that views and the context entry are
			// released. The runtime may ignore the request.
			System.gc();

			// The null test and the send are both inside lock, so setHandler cannot clear the
			// handler between them.
			synchronized (lock) {
				if (handler != null) {
					handler.sendEmptyMessage(SCENE_DESTROYED_WHAT);
				}
			}

			ok = true;
		}
		return ok;
	}

	/**
	 * Linear scan over every live scene that stops at the first match. It returns false when the
	 * registry is empty, and callers use it to decide whether MyWebView needs updating.
	 */
	static synchronized boolean isElementTypeInAnyScene(Element.ElementType et) {
		boolean inAScene = false;
		for (Scene scene: SceneManager.scenes.values()) {
			if (scene.hasElementType(et)) {
				inAScene = true;
				break;
			}
		}
		return inAScene;
	}
	
	public final static synchronized Scene getScene(String sceneName) {
		return SceneManager.scenes.get(sceneName); 
	}
   	
   /**
    * With accessibility set, the accessibility service's window manager is preferred. It falls
    * back to the system WINDOW_SERVICE from the application context, and it returns null, with a
    * warning, when neither is available.
    */
   private static WindowManager getWindowManager(Context context, boolean accessibility) {
        WindowManager windowManager;

        if(accessibility)
            windowManager = MyAccessibilityService.getWindowManager();
        else
            windowManager = null;

        if(windowManager == null)
		    windowManager = (WindowManager) SystemServices.get(context.getApplicationContext(), Context.WINDOW_SERVICE, "SM", "getMgr");

		if(windowManager == null) {
			Logger.warn("SM", "no window manager");
		}

		return windowManager;
	}
	
	/**
	 * Packs the show parameters under the short keys that showSceneFromBundle reads back, so the
	 * two methods must keep their key names in step. The request goes to MonitorService with the
	 * scene name as the intent data.
	 */
	public static void broadcastShowScene(Context context, String name, 
			Scene.OverlayType t, int ho, int vo, Integer sceneTaskId, boolean dismissOnSceneLoss,
			boolean slideInSideBar, boolean animateX, boolean animateY) {
		Bundle extras = new Bundle();
		extras.putInt("vo", vo);
		extras.putInt("ho", ho);
		extras.putString("t", t.toString());
		// "stid" is left out when there is no task id, so the reader's containsKey test turns it
		// back into null.
		if (sceneTaskId != null)
			extras.putInt("stid", sceneTaskId);
		extras.putBoolean("dos", dismissOnSceneLoss);
		extras.putBoolean("slsinsb", slideInSideBar);
		extras.putBoolean("asox", animateX);
		extras.putBoolean("asoy", animateY);
		startMonitorService(context, "net.ixletro.android.tasker.SS", name, extras);
	}

	/**
	 * Starts the scene as an activity instead of an overlay. task must be non-null because its id
	 * goes both into the "stid" extra and into SceneActivity's extras.
	 */
	public static void startSceneActivity(ExecuteService context, int flags, String name, Scene.OverlayType t, int h, int v,
										  Scene.ExitAnimation exit, boolean dismissOnSceneLoss, Task task) {
		Intent sendIntent = SceneManager.createSceneIntent(context, name, t, "net.ixletro.android.tasker.SS", 0, task.getId());
		Bundle extras = new Bundle();
		SceneActivity.putExtras(extras, t, name, h, v, exit, dismissOnSceneLoss, task.getId());
		sendIntent.putExtras(extras);
		// setFlags replaces the 0 that createSceneIntent set with the caller's flags. The addFlags
		// calls below then OR in three extra launch flags on top.
		sendIntent.setFlags(flags);
		sendIntent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
		sendIntent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
		sendIntent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
		context.startActivity(sendIntent);
	}

	/**
	 * Unknown names are ignored.
	 */
	public static synchronized void setSceneActive(String name, boolean active) {
		if (SceneManager.hasScene(name)) {
			SceneManager.scenes.get(name).setActive(active);
		}
	}
	/**
	 * Builds an explicit intent to this package. The activity class depends on whether SceneUtils
	 * reports the scene as resizable, and the scene name always travels as "sn".
	 */
	public static Intent createSceneIntent(Context context, String sceneName, Scene.OverlayType t, String action,
										   int flags, Integer sceneTaskId) {
		Intent intent = new Intent(action);

		ComponentName cn = new ComponentName(context.getPackageName(), SceneUtils.isResizable(sceneName) ? SceneActivityResize.class.getName() : SceneActivity.class.getName());
		intent.setComponent(cn);
		intent.putExtra("sn", sceneName);
		if (sceneTaskId != null)
			intent.putExtra("stid", sceneTaskId);
		intent.setFlags(flags);

		return intent;
	}

	/**
	 * Reads the element name from the "el" extra, the key that broadcastDestroyElement and
	 * sendSceneBroadcast write. The intent must carry extras.
	 */
	public static synchronized boolean destroyElementFromIntent(Context context, String sceneName, Intent intent) {
		return destroyElementAux(context, sceneName, intent.getExtras().getString("el"));
	}

	/**
	 * Not synchronized itself, because every caller already holds the class monitor. It detaches
	 * the element's view first, then removes it from the scene model, then destroys it, so no view
	 * stays attached to a destroyed element.
	 */
	private static boolean destroyElementAux(Context context, String sceneName, String elementName) {
		boolean ok = false;
		
		Element element = getElement(sceneName, elementName);
		if (element != null) {
			Scene scene = SceneManager.getScene(sceneName);
			ok = scene.hasElement(elementName);
			if (ok) {
				scene.detachElement(element);
				scene.removeElement(elementName);

				element.destroy();

				// Runs after removal, so when this was the last WEB element in any scene,
				// MyWebView is updated.
				if (!isElementTypeInAnyScene(Element.ElementType.WEB))
	                MyWebView.updateState(context, "destroyElementAux/" + sceneName + "/" + elementName);

			} else {
				Logger.warn("SM", 
						"destroyElementAux: scene " + sceneName +
						" no element " + elementName);
			}
		}
		return ok;
	}

	/**
	 * For a hidden or unknown scene the element is built here, and the result reflects success.
	 * For a visible scene the work is handed off, through MonitorService for overlays or through
	 * an in-package broadcast otherwise, and true is returned before the outcome is known.
	 */
	public static synchronized boolean createElement(Context context, String sceneName,
			String xml, boolean vis) {
		boolean ok;
		if (!SceneManager.isSceneVisible(sceneName)) {
			ok = (createElementAux(context, sceneName, xml, vis) != null);
		} else {
			ok = true;
			if (!SceneManager.hasScene(sceneName)) {
				Logger.debug("SM", "createElement: no scene " + sceneName + " created");
			} else {
				Scene scene = SceneManager.getScene(sceneName);
				if (scene.isOverlay()) 
					SceneManager.broadcastCreateElement(context, sceneName, xml, vis);
				else
					SceneManager.sendCreateElement(context, sceneName, xml, vis);
			}
		}
		return ok;
	}

	/**
	 * Reads the "exml" and "vis" extras, the keys that putElementXml writes.
	 */
	public static synchronized Element createElementFromIntent(Context context, String sceneName, Intent intent) {
		Bundle extras = intent.getExtras();
		return createElementAux(context, sceneName,
				extras.getString("exml"), extras.getBoolean("vis"));
	}

	/**
	 * Returns the new element, or null when the scene is unknown, the XML is empty, parsing fails
	 * or yields no root, the name is empty after variable substitution, or the scene already has
	 * an element of that name.
	 */
	private static Element createElementAux(Context context, String sceneName,
											String xml, boolean vis) {
		Element element = null;

		if (!SceneManager.hasScene(sceneName)) {
			Logger.warn("SM", "createElementAux: no scene: " + sceneName);
		} else {
			// An empty string is rejected before any parsing is tried.
			if (xml.length() > 0) {
				try {
					XmlInput xmlIn = new XmlInput(xml);
					if (xmlIn.getRoot() != null)
						element = Element.fromXml(xmlIn);
					else
						Logger.warn("SM", "createElementAux: " +
								"bad element XML");
				} catch (Exception e) {
					// Any exception from parsing or from Element.fromXml is logged and leaves
					// element null.
					Logger.error("SM", "createElementAux: ", e);
				}
				if (element != null) {
					Scene scene = getScene(sceneName);

					// The element's name may contain variables, which are resolved against the
					// scene's state. The resolved name is the one checked for emptiness and for
					// duplicates.
					String name = ExtrasUtil.replaceVariables(context, element.getName(), scene.getState());
					if (TextUtils.isEmpty(name)) {
						Logger.warn("SM", "createElementAux: " +
								"no name for new element");
						element = null;
					} else {
						element.setName(name);

						if (scene.hasElement(name)) {
							Logger.warn("SM", "createElementAux: " +
									"scene " + sceneName + " already has element " + name);
							element = null;
						} else {
							// The web scan runs before addElement, so it still sees the registry
							// without this element. Only the first web element anywhere triggers
							// the update.
							if (element.usesWebView() && !isElementTypeInAnyScene(Element.ElementType.WEB))
				                MyWebView.updateState(context, "createElementAux/" + sceneName + "/" + name);

							// The element joins the scene before layout mode, density and
							// placement are set. Its dimensions are computed against the scene's
							// container size.
							scene.addElement(element);
							element.setLayoutMode(scene.getLayoutMode());
							element.setDensity(scene.getDensity());

							SceneEdit.placeElement(scene, element, -1, -1);

							element.computeDimensions(scene.getContainerWidth(), scene.getContainerHeight());
							
							element.setVisible(vis);

							// Views are built only for a visible scene. A hidden scene builds the
							// views for all its elements later, in initShowScene through
							// createElementViews.
							if (scene.isVisible()) {
								String dir = scene.getDirectory(context);
								element.createView(context, dir, 0);

	                			scene.addElementView(element);
	                			// Tasks are resolved again after the view is added, so the new
	                			// element's event bindings match the active task set before the
	                			// first refresh.
	                			scene.resolveTasks(context, TaskManager.getActive(context), 0);

								element.refresh(context, scene.getState());
								element.applyLayout();
							}
						}
					}
				}
			} else {
				Logger.warn("SM", "createElementAux: " +
						"no element XML");
			}
		}
		
		return element;
	}

	// remove element if scene not visible
	public static synchronized boolean destroyElement(Context context,
			String sceneName, String elementName) {
		boolean ok = false;
		if (!SceneManager.isSceneVisible(sceneName)) {
			ok = destroyElementAux(context, sceneName, elementName);
		} else {
			if (getElement(sceneName, elementName) != null) {
				if (SceneManager.getScene(sceneName).isOverlay()) 
					SceneManager.broadcastDestroyElement(context, sceneName, elementName);
				else
					SceneManager.sendDestroyElement(context, sceneName, elementName);
				ok = true;
			}
		}
		return ok;
	}
	
	/**
	 * Overlay path: MonitorService receives the element name under "el" and the scene name as the
	 * intent data.
	 */
	public static void broadcastDestroyElement(Context context,
			String sceneName, String elementName) {
		Bundle extras = new Bundle();
		extras.putString("el", elementName);
		startMonitorService(context, "net.ixletro.android.tasker.DE", sceneName, extras);
	}
	
	public static void broadcastCreateElement(Context context,
			String sceneName, String xml, boolean vis) {
		Bundle extras = new Bundle();
		putElementXml(extras, xml, vis);
		startMonitorService(context, "net.ixletro.android.tasker.CE", sceneName, extras);
	}

	/**
	 * setPackage keeps the broadcast inside this app. A null extras gets a fresh bundle, but a
	 * given bundle is changed in place: "sn" is always added and "el" only when an element name is
	 * passed.
	 */
	private static void sendSceneBroadcast(Context context, String action, String sceneName, String elementName, Bundle extras) {
		Intent intent = new Intent(action);
		intent.setPackage(context.getPackageName());
		if (extras == null) extras = new Bundle();
		extras.putString("sn", sceneName);
		if(elementName != null) extras.putString("el", elementName);
		intent.putExtras(extras);
		context.sendBroadcast(intent);
	}

	public static void sendDestroyElement(Context context,
			String sceneName, String elementName) {
		sendSceneBroadcast(context, "net.ixletro.android.tasker.DE", sceneName, elementName, null);
	}


	public static void sendCreateElement(Context context,
			String sceneName, String xml, boolean vis) {
		Bundle extras = new Bundle();
		putElementXml(extras, xml, vis);
		sendSceneBroadcast(context, "net.ixletro.android.tasker.CE", sceneName, null, extras);
	}

	/**
	 * Shared by the overlay and broadcast create paths. These keys must match the ones
	 * createElementFromIntent reads.
	 */
	public static void putElementXml(Bundle b, String xml, boolean vis) {
		b.putString("exml", xml);
		b.putBoolean("vis", vis);
	}

    /**
     * The exit animation travels as its enum ordinal, so the receiver has to map it back by
     * position, and reordering ExitAnimation would change what is sent. The extra is left out when
     * there is no animation.
     */
    public static void broadcastHideScene(Context context, String name, Scene.ExitAnimation ea) {
		Intent broadcastIntent = new Intent("net.ixletro.android.tasker.HS");
		broadcastIntent.setPackage(context.getPackageName());
		broadcastIntent.putExtra("sn", name);
		if(ea!=null) broadcastIntent.putExtra("exit_anim", ea.ordinal());
		context.sendBroadcast(broadcastIntent);
	}

	/**
	 * An unknown scene counts as success, because ok starts true. Videos are told before anything
	 * is hidden. An overlay is marked invisible only if its window removal worked. An activity
	 * scene is marked invisible as soon as the hide broadcast is sent, without waiting for it.
	 */
	public static synchronized boolean hideScene(Context context, String sceneName,
			Scene.ExitAnimation exitAnimation, String from) {
		Logger.debug("SM", "hideScene: [from " + from + "]: " + sceneName);
		boolean ok = true;
		if (!SceneManager.hasScene(sceneName)) {
			Logger.debug("SM", "hideScene: " + from + ": no scene " + sceneName + " created");
		} else {
			Scene scene = SceneManager.getScene(sceneName);
			scene.notifyVideos(VideoElement.HIDE);
			if (!scene.isVisible())
				Logger.warn("SM", "hideScene: " + from + ": already hidden, but continuing...");
			if (scene.isOverlay()) 
				ok = hideOverlayScene(context, sceneName);
			else 
				broadcastHideScene(context, sceneName, exitAnimation);
			if (ok) scene.setVisible(false);
		}
		return ok;
	}

	/**
	 * Explicit intent to MonitorService that carries the action, the scene name parsed as the
	 * intent's data Uri, and any extras.
	 */
	private static void startMonitorService(Context context, String action, String tag, Bundle extras) {
	   	Intent i = new Intent(context, MonitorService.class);
		i.setAction(action);
		i.setData(Uri.parse(tag));
		if (extras != null) i.putExtras(extras);
    	MonitorService.startWithIntent(context, i);
	}

	/**
	 * Returns true whenever a scene of that name is registered after the call, including when one
	 * already existed before it.
	 */
	public static synchronized boolean ensureScene(Context context, Scene scene) {
		String name = scene.getName();
		if (!hasScene(name)) {
			if (!createScene(context, scene))
				Logger.warn("SM", "scene creation failed" + name);
		}
		return hasScene(name);
	}
	
	/**
	 * Rejects a duplicate name and returns false. Otherwise it initialises the scene as hidden,
	 * runs onCreated, drops any saved state for the name, registers the scene and notifies the
	 * handler.
	 */
	public static synchronized boolean createScene(Context context, Scene scene) {
		boolean ok = false;

		// already exists?
    	if (hasScene(scene.getName())) {
    		Logger.warn("SM", "createScene: already have scene named " + scene.getName());
    	} else {

    		// MyWebView is updated only when this scene brings the first WEB element in the
    		// registry.
    		if (scene.hasElementType(Element.ElementType.WEB) && !isElementTypeInAnyScene(Element.ElementType.WEB))
                MyWebView.updateState(context, "createScene/" + scene.getName());

    		createSceneAux(context, scene);
    		
    		scene.onCreated(context);

    		// just been created: remove any saved state
    		savedStates.remove(scene.getName());
    		// The scene is registered after onCreated, so hasScene for this name is still false
    		// while onCreated runs.
    		scenes.put(scene.getName(), scene);
    		
			synchronized(lock) {
				if (handler != null)
					handler.sendEmptyMessage(SCENE_CREATED_WHAT);
			}
    		ok = true;
    	}
		return ok;
	}
	
	/**
	 * A scene whose view still has a parent has its views detached before initialise. The scene
	 * always ends up marked invisible, and showing it is left to a later call.
	 */
	public static synchronized void createSceneAux(Context context, Scene scene) {

		if (scene.hasParent()) {
			Logger.info("SM", "createSceneAux: new scene already has parent...");
			scene.detachViews();
		}

		scene.initialise(context);
		scene.setVisible(false);
	}

	/**
	 * Rebuilds the show parameters from the keys broadcastShowScene wrote. "t" must name an
	 * OverlayType constant for valueOf to succeed, and a missing "stid" becomes null, which leaves
	 * the scene's task id unchanged.
	 */
	public static synchronized boolean showSceneFromBundle(Context context, String sceneName, Bundle extras) {

		return showOverlayScene(context, sceneName,
				Scene.OverlayType.valueOf(extras.getString("t")),
				extras.getInt("ho"), extras.getInt("vo"),
				extras.containsKey("stid") ? extras.getInt("stid") : null,
				extras.getBoolean("dos"), extras.getBoolean("slsinsb"),
				extras.getBoolean("asox"), extras.getBoolean("asoy"));
	
	}

	/**
	 * Returns true only when the scene view was added to, or updated in, a window. The scene's
	 * visible and active flags are set from that result.
	 */
	private synchronized static boolean showOverlayScene(Context context, String sceneName,
														 Scene.OverlayType overlayType, int horizontalOffset, int verticalOffset,
														 Integer sceneTaskId, boolean dismissOnLoss, boolean slideInSideBar, boolean animateSlideOutX, boolean animateSlideOutY) {

        // Without overlay permission, a permission request is started and false is returned at
        // once. The show is not retried here.
        if(!OverlayPermission.isGranted(context)) {
			Logger.warn("SM", "showOverlayScene: no permissions to add overlays ");
			com.joaomgcd.taskerm.rx.RxUtils.subscribe(com.joaomgcd.taskerm.util.PermissionUtils.drawOverlays(context).request(), context);
			return false;
		}

		boolean result = false;
		Logger.debug("SM", "showOverlayScene: " + sceneName +
				" type: " + overlayType.toString() +
				" h: " + horizontalOffset + " v: " + verticalOffset);

    	if (!hasScene(sceneName)) {
			Logger.warn("SM", "showOverlayScene: no created scene named " + sceneName);
		} else {
			Scene scene = getScene(sceneName);
			if (!scene.canDisplayAsOverlay()) {
				Logger.warn("SM", "showOverlayScene: " + sceneName + ": can't display as overlay (illegal elements ?)");
			} else {
	    		
				// A side-bar scene asks for the accessibility service's window manager. Otherwise
				// the system one is used.
				WindowManager wm = getWindowManager(context, slideInSideBar);
				if (wm != null) {

					// Only the plain Overlay type counts as limited to the app. Every other type
					// gets the system window type, and special overlays also get full screen and
					// full display size.
					boolean notLimitToApp = overlayType != Scene.OverlayType.Overlay;
					boolean specialOverlay = Scene.isSpecialOverlay(overlayType);

					// dismissOnLoss picks FLAG_LAYOUT_NO_LIMITS, which lets the window extend past
					// the screen edges. This matters because animated offsets below are used as
					// raw pixels.
					int flags = dismissOnLoss ? WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS :
    											 WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;

                    if(GeneralUtils.isNewApi())
						flags |= WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED;

					if (specialOverlay) flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;

					// The window never takes focus, so key input stays with whatever is
					// underneath. A plain Overlay additionally lets touches pass through.
					flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;

					if (!notLimitToApp) flags |= WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;

					int type;
					if (notLimitToApp) {
						type = com.joaomgcd.taskerm.util.WindowTypes.getSystemType(slideInSideBar);
					} else {
						type = com.joaomgcd.taskerm.util.WindowTypes.getAppType();
					}
					
					// Show parameters are stored on the scene before layout.
					// refreshScenesForConfig and replaceScene read them back to show the scene
					// again the same way.
					scene.setOverlayType(overlayType);
					scene.setOffsets(horizontalOffset, verticalOffset);
					scene.setDismissOnLoss(dismissOnLoss);
					scene.setSideBar(slideInSideBar);
					scene.setAnimateOutX(animateSlideOutX);
					scene.setAnimateOutY(animateSlideOutY);
					if (sceneTaskId != null) scene.setTaskId(sceneTaskId);

					// Display size from the chosen window manager. It sizes the container for
					// initShowScene and bounds the offset calculations.
					Point size = new Point();
					wm.getDefaultDisplay().getSize(size);
					int xMax = size.x;
					int yMax = size.y;

					initShowScene(context, scene, xMax, yMax, specialOverlay, "showOverlayScene");
        
					// Special overlays fill the whole display, and other types use the scene's own
					// size after initShowScene.
					WindowManager.LayoutParams params = new WindowManager.LayoutParams(
							specialOverlay ? xMax : scene.getWidth(),
							specialOverlay ? yMax : scene.getHeight(),
							type,
							flags,
							PixelFormat.TRANSLUCENT);

					// A full-display blocking window covers the display, and the scene is centred
					// with padding. For example, a 1080x1920 display with a 600x800 scene gives a
					// left padding of 240 and a top padding of 560.
					if (overlayType == Scene.OverlayType.OverlayBlockingFullDisplay) {
						// center the scene in the full display
	    	    		 scene.getSceneView().setPadding(
	    	    				 (xMax - scene.getWidth()) / 2,
	    	    				 (yMax - scene.getHeight()) / 2,
	    	    				 0, 0);
					} else {
						// Other types are positioned from the top-left, with offsets turned from
						// percentages into pixels by computeOffset.
						params.gravity = Gravity.LEFT | Gravity.TOP;
			    	    params.x = computeOffset(xMax, scene.getWidth(), horizontalOffset, dismissOnLoss && animateSlideOutX);
			    	    params.y = computeOffset(yMax, scene.getHeight(), verticalOffset, dismissOnLoss && animateSlideOutY);
					}

    	    		// The listener is installed before the view reaches the window, so events from
    	    		// the new window already reach tasks and actions.
    	    		registerSceneListener(context, scene);

    	    		result = true;
    	    		
					// The visible flag can disagree with the window manager, so each path falls
					// back to the other on IllegalArgumentException. A second
					// IllegalArgumentException, or a SecurityException, marks the show as failed.
					try {
						if (scene.isVisible()) {
							Logger.debug("SM", "already visible, try parameter update");
							try {
								wm.updateViewLayout(scene.getSceneView(), params);
							} catch (IllegalArgumentException e) {
								Logger.debug("SM", "IAE updating params of supposedly visible scene " +
										sceneName + ", try adding instead");
								wm.addView(scene.getSceneView(), params);
							}
						} else {
							Logger.debug("SM", "not yet visible, add to window");
							try {
								wm.addView(scene.getSceneView(), params);
							} catch (IllegalArgumentException e) {
								Logger.debug("SM", "IAE adding supposedly invisible scene " +
										sceneName + ", try updating instead");
								wm.updateViewLayout(scene.getSceneView(), params);
							}

						}
					} catch (IllegalArgumentException e) {
						Logger.error("SM", "failed to add or update view", e);
						result = false;
					} catch (SecurityException e) {
						Logger.warn("SM", "security exception adding scene " + sceneName);
						result = false;
					}
					// Visible and active both follow result, so a failed show leaves the scene
					// hidden and inactive.
					scene.setVisible(result);

					scene.setActive(result);
	    		}
			}
    	}
		return result;
	}


	/**
	 * Asks for the accessibility window manager, falling back to the system one. Returns true only
	 * after removeView succeeds and the scene is marked hidden and inactive. An
	 * IllegalArgumentException is logged, and both flags are then left as they were.
	 */
	public static synchronized boolean hideOverlayScene(Context context, String sceneName) {
		boolean ok = false;
    	if (!hasScene(sceneName)) {
			Logger.warn("SM", "hideOverlayScene: unknown scene: " + sceneName);
		} else {
			WindowManager wm = getWindowManager(context, true);
	    	if (wm == null) {
	    		Logger.info("SM", "no window manager");
	    	} else {
	    		Scene scene = SceneManager.getScene(sceneName);
				
	    		if (!scene.isVisible()) {
					Logger.warn("SM", "hideOverlayScene: " +
							sceneName + ": not visible, continuing anyway");
				}

	    		try {
	    			ViewGroup sceneView = scene.getSceneView();			

	    			// A scene without a view is reported and nothing is removed, so the result
	    			// stays false.
	    			if (sceneView == null) {
	    				Logger.info("SM", "hideOverlayScene: " +
	    						"null parent");	
	    			} else {
	    				Logger.debug("SM", "hideOverlayScene: " +
	    						"remove window view");	
	    				wm.removeView(sceneView);
	    				scene.setVisible(false);
	    				scene.setActive(false);
	    				ok = true;
	    			}
				} catch (IllegalArgumentException e) {
					Logger.error("SM", 
							"hideOverlayScene: " + sceneName, 
							e);	
				}
	    	}
		}
    	return ok;
	}

    /**
     * The synchronized lock covers only the posting. The refresh itself runs later on the main
     * thread, where it takes the class monitor again.
     */
    public synchronized static void onConfigurationChanged(final Context context, final Configuration newConfig) {
		com.joaomgcd.taskerm.rx.RxUtils.runOnMain(() -> refreshScenesForConfig(newConfig, context));
	}

	/**
	 * Each visible overlay is shown again with its stored parameters. Because it is still marked
	 * visible, showOverlayScene takes the update path and resizes the window for the new display.
	 * Hidden overlays and activity scenes are skipped.
	 */
	private synchronized static void refreshScenesForConfig(Configuration newConfig, Context context) {
		Iterator<Scene> it = SceneManager.scenes.values().iterator();
		while (it.hasNext()) {
			Scene scene = it.next();
			boolean vis = scene.isOverlay() && scene.isVisible();
			if (vis) {
				if (newConfig != null) {
					Scene.Orientation sceneOrientation = scene.getOrientation();
					// Videos are told about rotation only when the new system orientation differs
					// from the one the scene last recorded in initShowScene.
					Scene.Orientation systemOrientation = scene.orientationFromSystem(newConfig.orientation);
					if (systemOrientation != sceneOrientation) {
						scene.notifyVideos(VideoElement.ROTATE);
					}
				}
				// A null task id keeps the scene's existing task id when the request is replayed.
				broadcastShowScene(context, scene.getName(), scene.getOverlayType(),
						scene.getHorizontalOffset(), scene.getVerticalOffset(), null,
						scene.isDismissOnLoss(), scene.isSideBar(), scene.isAnimateOutX(), scene.isAnimateOutY());  
			}
		}

	}
    
	public static synchronized void destroyAllScenes(Context context) {
		// use keyset rather than values for safe iteration
    	Object keys[] = SceneManager.scenes.keySet().toArray();
		for (Object o: keys) {
			String name = (String)o;

			SceneManager.hideScene(context, name, null, "SM#daatu");
			// hideIfVisible is false because hideScene already ran on the line before.
			SceneManager.destroyScene(context, name, false);
    	}
		// This also discards the states that destroyScene just saved, so nothing from these scenes
		// can be collected with removeSavedState.
		savedStates.clear();
    	SceneManager.scenes.clear();

		clearSceneContexts();
	}

	/**
	 * False for an unknown name as well as for a hidden scene.
	 */
	public static synchronized boolean isSceneVisible(String sceneName) {
		return (SceneManager.hasScene(sceneName) &&
						SceneManager.getScene(sceneName).isVisible());
	}

	/**
	 * Turns a percentage into a pixel offset. 0 means the near edge, 100 centred and 200 the far
	 * edge. Example: visible 1000 and scene 400 give a stretch of 500 - 200 = 300, so 50 gives
	 * 150, 100 gives 300 and 200 gives 600, which is flush against the far edge.
	 */
	public static int computeOffset(int visibleSize, int sceneSize, int percent, boolean animate) {
		// When animating, the percentage is returned unchanged and used as a pixel offset.
		if (animate) {
			return percent;
		} else {
			// A scene larger than the visible area is treated as the same size, so the stretch is
			// never negative.
			if (sceneSize > visibleSize)
				sceneSize = visibleSize;

			// Both halves use integer division before the float conversion. For example, a visible
			// size of 1001 gives 500.
			float stretchPx = visibleSize / 2 - sceneSize / 2;

	    	return (percent < 100) ?
	    		(int) ((percent / 100f) * stretchPx) :
	    		(int) ((visibleSize/ 2) - (sceneSize / 2)) + 
	    		(int) ((((percent - 100f) / 100f) * stretchPx));
		}
	}

    /**
     * Replaces the scene's event listener. Each event starts from the scene's state bundle, or a
     * fresh one, adds the event variables to it, runs the bound task if there is one, then runs
     * any inline actions. The same bundle feeds both.
     */
    public synchronized static void registerSceneListener(final Context context, final Scene scene) {
    	scene.setEventListener(new Scene.SceneEventListener() {
    		@Override
    		public void onEvent(int taskId, Action[] actions,
    						 int code, ArrayList<VarPair> vars) {
    			Bundle extras;
    			
    			if (scene.hasState()) {
    				extras = scene.getState();
    			} else {
    				extras = new Bundle();
    			}

				String elementName = null;
				String eventType = null;

    			// Every event variable is copied into extras, and %element_name and %event_type
    			// are also kept, because the caller id below depends on them.
    			for (VarPair v: vars) {
    				extras.putString(v.name, v.value);
    				if (v.name.equals("%element_name"))
    					elementName = v.value;
    				else if (v.name.equals("%event_type"))
						eventType = v.value;
    			}

    			// A taskId of -1 means the event has no task bound.
    			if (taskId != -1) {
    				TaskManager taskManager;
    				
    				// A passive scene uses the passive task set only when that set is loaded and
    				// reports the task. Otherwise the active set is searched.
    				if (scene.isPassive() &&
    						TaskManager.isLoaded(TaskManager.SlotType.Passive) && 
    						TaskManager.getInterface(context).hasTask(taskId))
    				{
    					taskManager = TaskManager.getPassive(context);
    				} else {
    					taskManager = TaskManager.getActive(
    							context);
    				}
    				if (!taskManager.hasTask(taskId)) {
						Logger.warn("SM", "handleEvent: no task " + taskId);
					} else {
						Task task = taskManager.getTaskById(taskId);

						// The event code is stored on the task as its scene id before the run.
						task.setSceneId(code);
						ExtrasUtil.setCallerId(Scene.buildCallerId(scene.getName(), null), extras);

						// The caller id names the element, except for an event on the scene
						// itself. In that case the name matches SceneEvents.getSceneElementName()
						// and the event type is used instead.
						ExecuteService.runTask(context, task, scene.isPassive() ? 8 : 0,
								-1, -1, -1, scene.getName(),
								ExtrasUtil.getVariables(extras),
								Scene.buildCallerId(scene.getName(), 
										elementName.equals(SceneEvents.getSceneElementName()) ? eventType : elementName),
								extras);
					}
    			}
    	        // Inline actions run whether or not a task was found, with block set to true and
    	        // the same extras.
    	        if(!GeneralUtils.isEmpty(actions)) {
					boolean block = true;
					ExecuteService.runActions(context, actions, code, block,
							ExtrasUtil.getVariables(extras),
							Scene.buildCallerId(scene.getName(), Scene.getElementNameFromVars(vars)),
							extras, scene.getName());
    	        }
        	}
        });    	
	}
    
   	/**
   	 * Does nothing unless a scene of that name is registered and the new version code is strictly
   	 * higher. An equal or lower version is ignored. The swap itself runs on the main thread.
   	 */
   	public static synchronized void updateScene(Context context, Scene newScene) {
    	String sceneName = newScene.getName();
    	if (!hasScene(sceneName)) return;

    	final Scene scene = SceneManager.getScene(sceneName);
 
    	if (!(scene.getVersionCode() < newScene.getVersionCode())) {
    		return;
    	}

    	com.joaomgcd.taskerm.rx.RxUtils.runOnMain(() -> replaceScene(sceneName, scene, newScene, context));
    }

	/**
	 * The old entry is removed first, so that createScene does not reject the name as a duplicate.
	 * The old root view is emptied and handed to the copy, so the existing window or activity
	 * keeps the same root.
	 */
	private synchronized static void replaceScene(String sceneName, Scene scene, Scene newScene, Context context) {
		SceneManager.scenes.remove(sceneName);

		scene.getSceneView().removeAllViews();

		Scene sceneCopy = newScene.copy();
		createScene(context, sceneCopy);

		// createScene left the copy hidden through createSceneAux. Visibility and overlay type are
		// carried over from the old scene before it is shown again.
		sceneCopy.setVisible(scene.isVisible());
		sceneCopy.setSceneView(scene.getSceneView());
		sceneCopy.setOverlayType(scene.getOverlayType());

		// Overlays are shown again through broadcastShowScene with the old scene's offsets and
		// flags. Activity scenes get the scene intent sent as an in-package broadcast, with its
		// component cleared and "sn" set.
		if (scene.isOverlay()) {
			SceneManager.broadcastShowScene(context, sceneName, scene.getOverlayType(),
					scene.getHorizontalOffset(), scene.getVerticalOffset(), null, scene.isDismissOnLoss(), scene.isSideBar(), scene.isAnimateOutX(), scene.isAnimateOutY());
		} else {
			context.sendBroadcast(SceneManager.createSceneIntent(context, sceneName, scene.getOverlayType(),
					"net.ixletro.android.tasker.SS", 0, null).setComponent(null).setPackage(context.getPackageName()));
		}
	}
   	
   	/**
   	 * Not synchronized, because callers hold the monitor. Returns null, with a warning, when
   	 * either the scene or the element is unknown, so each setter checks for null only.
   	 */
   	private static Element getElement(String sceneName, String elementName) {
		Element e = null;
    	if (!hasScene(sceneName)) {
			Logger.warn("SM", "getElement: unknown scene: " + sceneName);
		} else {
			Scene scene = SceneManager.getScene(sceneName);
			if (!scene.hasElement(elementName)) {
				Logger.warn("SM", "getElement: unknown element: " + elementName);
			} else {
				e = scene.getElement(elementName);
			}
		}
		return e;
   	}
   	
   	/**
   	 * Only TEXTEDIT, TEXT and BUTTON are accepted. Other types log a warning and return false.
   	 * Temporary text is applied after the refresh, and only to TEXTEDIT and only when it is
   	 * non-empty.
   	 */
   	public static synchronized boolean setElementText(Context context, 
			String sceneName, 
			String elementName, 
			String text, 
			String tempText,
			TextElement.Format fromHtml) {
		boolean ok = false;

		Element element = getElement(sceneName, elementName);
		if (element != null) {
			boolean checkType = false;
			switch(element.getType()) {
				case TEXTEDIT:
				case TEXT:
				case BUTTON:
					checkType = true;
					break;
			}
			if (checkType) {
				((TextElement)element).setText(text, fromHtml);
				refreshElement(context, element, sceneName);
				if (element.getType() == Element.ElementType.TEXTEDIT && !TextUtils.isEmpty(tempText)) {
					((TextEditElement)element).setTempText(tempText);
				}
				ok = true;
			} else {
				Logger.warn("SM", "setElementText: bad element type: " + element.getType());
			}
		}
		return ok;
   	}
   	
   	/**
   	 * Succeeds whenever the element exists. The element's view is not refreshed here.
   	 */
   	public static synchronized boolean setElementDisplayed(Context context, 
			String sceneName, 
			String elementName, 
			boolean displayed) {
		boolean ok = false;
		Element element = getElement(sceneName, elementName);
		if (element != null) {
			element.setDisplayed(true, displayed);
			ok = true;
		}
		return ok;
   	}

   	/**
   	 * show 0 hides, 1 shows and any other value toggles. ok becomes true once the scene returns a
   	 * non-empty element list, even if nothing changed. Elements without a view only have their
   	 * flag changed.
   	 */
   	public static synchronized boolean toggleElementVisibility(final Context context, 
   			String sceneName, 
   			String elementName,
   			int show,
   			long dur) {
    	boolean ok = false;
    	if (SceneManager.hasScene(sceneName)) {
    		final Scene scene = SceneManager.getScene(sceneName);
    		final List<Element> elements = scene.getElements(elementName);
    		if (elements != null) {
    			for(final Element element: elements) {

    				// An element whose name is exactly that string is skipped, but it still counts
    				// toward ok.
    				if (!"XXXXXXXX".equals(element.getName())) {
						boolean prevShow = element.isVisible();
						boolean newShow;
						
						if (show == 0) newShow = false;
						else if (show == 1) newShow = true;
						else newShow = !prevShow;
						
						if (newShow != prevShow) {
							element.setVisible(newShow);

							if (element.hasView()) {
								if (dur == 0) {
									// When hiding, forceVis is true, so the refresh still runs
									// even though the element now reports itself invisible.
									refreshElementAux(context, element, sceneName, !newShow);
								} else {
									// Showing refreshes the view on its own thread, then fades it
									// in over dur. Hiding fades it out first and calls hideView
									// only when the animation finishes.
									if (newShow) {
										element.getView().post(new Runnable() {
											public void run() {
												element.refreshView(
														context,   
														TaskManager.getActiveInterface(context),
														0, 
														getSceneState(sceneName));
												ViewAnimations.animate(context, element.getView(), R.anim.fadein, 0, dur);
											}
										});
									} else {
										element.getView().post(new Runnable() {
											public void run() {
										        ViewAnimations.animate(context, element.getView(), R.anim.fadeout, 0, dur,
										        		new ViewAnimations() {
										        			@Override public void onFinished() {
										        				element.hideView();
										        			}
										        		}
										        	);
										}});
									}
								}
							}
						}
					}
					ok = true;
    			}
    		}
    	}
		return ok;
   	}

   	/**
   	 * Only BUTTON, IMAGE and SLIDER are accepted. A blank image always succeeds. Otherwise the
   	 * image is applied only when it resolves to a Uri. The name value serves only as that success
   	 * gate.
   	 */
   	public static synchronized boolean setElementImage(Context context, String sceneName,
			   String elementName, ImageSource image) {
		boolean ok = false;

		final Element element = getElement(sceneName, elementName);
		if (element != null) {
			switch(element.getType()) {
				case BUTTON:
				case IMAGE:
				case SLIDER:
					break;
				default:
					Logger.warn("SM", 
							"setElementImage: bad element type: " + element.getType());
					return false;
			}

            String name = null;
            if (image.isBlank()) {
                name = "";
            } else {
                Uri uri = image.getUri(context);
                if (uri != null) {
                    name = uri.toString();
                }
            }

            if (name != null) {
                if (element.getType() == Element.ElementType.BUTTON)
                    ((ButtonElement) element).setImage(
                            image);
                else if (element.getType() == Element.ElementType.SLIDER)
                    ((SliderElement) element).setImage(
                            image);
                else
                    ((ImageElement) element).setImage(
                            image);

                refreshElement(context, element, sceneName);

                ok = true;
            }

        }

		return ok;
   	}
   	
   	/**
   	 * ok comes from the element's own control call, and the view is refreshed only when that call
   	 * succeeds.
   	 */
   	public static synchronized boolean setElementWebControl(Context context,
			   String sceneName, String elementName, WebElement.Control action, String value) {
		   boolean ok = false;

		   final Element element = getElement(sceneName, elementName);
		   if (element != null) {
			   if (element.getType() != Element.ElementType.WEB) {
				   Logger.warn("SM", 
						   "setElementWebControl: bad element type: " + element.getType());
			   } else {
				   ok = ((WebElement) element).control(action, value);
				   if (ok) refreshElement(context, element, sceneName);
			   }
		   }
		   return ok;
	   }

	public static synchronized boolean setElementVideoControl(Context context,
															  String sceneName, String elementName, VideoElement.Control action, String arg) {
		boolean ok = false;

		final Element element = getElement(sceneName, elementName);
		if (element != null) {
			if (element.getType() != Element.ElementType.VIDEO) {
				Logger.warn("SM",
						"setElementVideoControl: bad element type: " + element.getType());
			} else {
				ok = ((VideoElement) element).control(action, arg);
				if (ok) refreshElement(context, element, sceneName);
			}
		}
		return ok;
	}

	/**
	 * Unlike the web and video versions, no refresh follows. The result is read from the value
	 * that the map control returns.
	 */
	public static synchronized boolean setElementMapControl(Context context,
			String sceneName, String elementName, MapElement.Control action, String args) {
		boolean ok = false;

		final Element element = getElement(sceneName, elementName);
		if (element != null) {
			if (element.getType() != Element.ElementType.MAP) {
				Logger.warn("SM", 
						"setElementMapControl: bad element type: " + element.getType());
			} else {
				ok = ((MapElement)element).control(action, args).getValue();
			}
		}
		return ok;
	}

   	/**
   	 * The value's meaning depends on the element type. Success on any branch refreshes the element
   	 * and returns true.
   	 */
   	public static synchronized boolean setElementValue(Context context, String sceneName, 
			   String elementName, int index) {
		boolean ok = false;

		Element element = getElement(sceneName, elementName);
		if (element != null) {

			boolean setPending = false;
			switch(element.getType()) {
				case SPINNER:
					// Spinner indexes are 1-based here, so 1 selects the first entry.
					ok = ((SpinnerElement) element).selectIndex(context, index - 1);
					setPending = ok;
					break;
				case SLIDER:
					SliderElement slider = (SliderElement) element;

					// Slider and picker values must lie in [min, max], both inclusive. Values
					// outside are rejected with a warning and nothing changes.
					if (index < slider.getMin()) {
						Logger.warn("SM", "setElementValue: attempt to set slider value below min (" +
								slider.getMin() + ")");
					} else if (index > slider.getMax()) {
						Logger.warn("SM", "setElementValue: attempt to set slider value above max (" +
								slider.getMax() + ")");
					} else {
						slider.setValue(index);
						setPending = true;
					}
					break;
				case CHECKBOX:
				case SWITCH:
				case TOGGLE:
					ToggleElement toggle = (ToggleElement) element;

					// Checkbox, switch and toggle accept only the values that
					// ToggleElement.isValidValue allows.
					ok = ToggleElement.isValidValue(index);
					if (ok) {
						toggle.setValue(index);
						setPending = true;
					} else {
						Logger.warn("SM", "setElementValue: bad value: " + index);
					}
					break;
				case PICKER:
					PickerElement picker = (PickerElement) element;

					if (index < picker.getMin()) {
						Logger.warn("SM", "setElementValue: attempt to set picker value below min (" +
								picker.getMin() + ")");
					} else if (index > picker.getMax()) {
						Logger.warn("SM", "setElementValue: attempt to set slider value above max (" +
								picker.getMax() + ")");
					} else {
						picker.setValue(index);
						setPending = true;
					}
					break;
				default:
					Logger.warn("SM", "setElementValue: bad element type: " + element.getType());
					break;
			}
			
			if (setPending) {
				refreshElement(context, element, sceneName);
				ok = true;
			}
		}
		return ok;
   	}
   	
   	/**
   	 * depth is 1-based: 1 moves the element to index 0, and 0 or less is rejected. The model is
   	 * reordered here, and the view order is fixed later on the view's thread.
   	 */
   	public static synchronized boolean setElementDepth(final Context context, String sceneName, 
 			   final String elementName, final int depth) {
		boolean ok = false;

		Element element = getElement(sceneName, elementName);
		if (element != null) {
			int d = depth - 1;
			if (d < 0) {
				Logger.warn("SM", "setElementDepth: bad depth: " + d);
			} else {
				final Scene scene = getScene(sceneName);
				if (scene.moveElement(elementName, d)) {
					final View view = element.getView();
					if (view != null) {
						// Reordering is posted to the view's thread. A
						// ConcurrentModificationException from it is only logged. The result is
						// already true by then, and it is also true when the element has no view.
						view.post(new Runnable() {
							@Override
							public void run() {
								try {
									scene.reorderViews();
								} catch (ConcurrentModificationException e) {
									Logger.debug("SM", "setElementDepth", e);
								}
							}
						});
					}
					ok = true;
				}
			}
		}
		return ok;
	}

   	/**
   	 * The colour is validated before the type check, so an invalid colour on a wrong type only
   	 * reports the colour.
   	 */
   	public static synchronized boolean setElementTextColour(Context context, 
			String sceneName, 
			String elementName, 
			String colour) {
		boolean ok = false;

		Element element = getElement(sceneName, elementName);
		if (element != null) {
			if (!ColourUtils.isValid(colour)) {
				Logger.warn("SM", "setElementTextColour: invalid colour: " + colour);
			} else {
				switch(element.getType()) {
					case TEXTEDIT:
					case TEXT:
					case BUTTON:
						((TextElement)element).setTextColour(colour);
						refreshElement(context, element, sceneName);
						ok = true;
						break;
					default:
						Logger.warn("SM", "setElementTextColour: bad element type: " + element.getType());
						break;
				}
			}
		}
		return ok;
   	}
   	
   	/**
   	 * Only text-bearing types are accepted, and the size is passed on without any range check
   	 * here.
   	 */
   	public static synchronized boolean setElementTextSize(Context context, 
			String sceneName, 
			String elementName, 
			int size) {
		boolean ok = false;

		Element element = getElement(sceneName, elementName);
		if (element != null) {
			switch(element.getType()) {
				case TEXTEDIT:
				case TEXT:
				case BUTTON:
					((TextElement)element).setTextSize(size);
					refreshElement(context, element, sceneName);
					ok = true;
					break;
				default:
					Logger.warn("SM", "setElementTextSize: bad element type: " + element.getType());
					break;
			}
		}
		return ok;
   	}
   	
   	
   	/**
   	 * Colours are validated only when isNewApi is false and the colour is non-empty. A missing
   	 * drawable falls back to the theme's place icon. Returns true only when the marker was added
   	 * and the map has a view.
   	 */
   	public static synchronized boolean addElementGeoMarker(Context context, String sceneName, 
			String elementName, 
			String coord,
			String label,
			int labelSize,
			String labelColour,
			int spotSize,
			String spotColour,
			Drawable d,
			boolean newFormat) {
		boolean ok = false;

		final Element element = getElement(sceneName, elementName);
		if (element != null) {
			if (element.getType() != Element.ElementType.MAP) {
				Logger.warn("SM", 
						"addElementGeoMarker: bad element type: " + element.getType());
			} else {
				
				boolean newApi = GeneralUtils.isNewApi();
				
				if (!newApi && labelColour.length() > 0 && !ColourUtils.isValid(labelColour)) {
					Logger.warn("SM", "addElementGeoMarker: invalid label colour: " + 
							labelColour);
				} else {
					if (!newApi && spotColour.length() > 0 && !ColourUtils.isValid(spotColour)) {
						Logger.warn("SM", "addElementGeoMarker: invalid spot colour: " + 
								spotColour);
					} else {
						final MapElement mapElement = (MapElement)element;						
						if (d == null) d = ThemeUtils.getDrawable(context, R.attr.iconPlace);
						if (mapElement.addMarker(coord, label, labelSize, labelColour,
								spotSize, spotColour, d,
								newFormat)) {
							MyMapView mapView = mapElement.getMapView();
							if (mapView != null) {

								// Runs on the main thread: once the map view reports ready, the
								// map object is passed to the element on the view's thread.
								com.joaomgcd.taskerm.rx.RxUtils.runOnMain(() -> attachMapCallback(mapView, mapElement));

								ok = true;
							} else {
								// The marker stays added to the element even though false is
								// returned here.
								Logger.warn("SM", "addElementGeoMarker: " +
										"no display");	
							}
						}
					}
				}
			}
		}
		return ok;
   	}

	/**
	 * First step of a three-step chain. whenReady supplies the map, notifyMapReady posts to the
	 * view, and setMap hands the map to the element.
	 */
	private static void attachMapCallback(MyMapView mapView, MapElement mapElement) {
		mapView.whenReady(googleMap -> notifyMapReady(mapView, mapElement, googleMap));
	}

	private static void notifyMapReady(MyMapView mapView, MapElement mapElement, com.google.android.gms.maps.GoogleMap googleMap) {
		mapView.post(() -> setMap(mapElement, googleMap));
	}

	private static void setMap(MapElement mapElement, com.google.android.gms.maps.GoogleMap googleMap) {
		mapElement.setMap(googleMap);
	}

    /**
     * Writes one element property into the variable named by actionName, or clears that variable
     * when the property has no value. It returns true whenever the element exists and actionName
     * is non-null, even when the variable was cleared.
     */
    public static synchronized boolean sendElementValue(Context context, String sceneName,
				   String elementName, Element.ElementProperty property, String actionName,
				   Bundle extras) {
		boolean ok = false;

		Element element = getElement(sceneName, elementName);
		if (element != null && actionName != null) {
			String value = null;

			switch (property) {
				case Value:
					value = element.getValue(context);
					break;
				case MaxValue:
					value = element.getMaxValue(context);
					break;
				case Position:
					value = element.getPosition();
					break;
				case Size:
					value = element.getSize();
					break;
				case Visibile:
					value = element.isVisible() ? "true" : "false";
					break;
				// Depth is reported 1-based, so index 0 gives "1". An index of -1 leaves the value
				// null, which clears the variable.
				case Depth:
					Scene s = getScene(sceneName);
					if (s != null) {
						int idx = s.getElementIndex(elementName);
						if (idx != -1)
							value = "" + (idx + 1);
					}
					break;
			}
			if (value == null) {
	            ExtrasUtil.clearVariable(context,
			            actionName, false, true, extras);
			} else {
	            ExtrasUtil.setVariable(context,
						actionName, value, true, extras, "eltest");
			}
			ok = true;
		}
		return ok;
    }

   	/**
   	 * Chooses what to remove by priority: by coordinate when one is given, else by label, else
   	 * every marker. The removal is posted to the map view. A missing view logs a warning but still
   	 * returns true.
   	 */
   	public static synchronized boolean deleteElementGeoMarker(Context context, String sceneName, 
			String elementName, 
			String coord,
			String label) {
		boolean ok = false;

		final Element element = getElement(sceneName, elementName);
		if (element != null) {
			if (element.getType() != Element.ElementType.MAP) {
				Logger.warn("SM", "deleteElementGeoMarker: bad element type: " + element.getType());
			} else {						
				final MapElement mapElement = (MapElement)element;
				Runnable r = null;

				if (!TextUtils.isEmpty(coord)) {
					if (!mapElement.hasMarkerAt(coord)) {
						Logger.warn("SM", "delete marker: none with coord " + coord);
					} else {
						r = new Runnable(){
							public void run() {
								mapElement.removeMarkerAt(coord);
							}
						};
						ok = true;
					}
				} else if (!TextUtils.isEmpty(label)) {
					if (!mapElement.hasMarkerLabelled(label)) {
						Logger.warn("SM", "delete marker: none with label " + label);
					} else {
						r = new Runnable(){ 
							public void run() {
								mapElement.removeMarkerLabelled(label);
							}
						};
						ok = true;
					}
				} else {
					r = new Runnable(){ 
						public void run() {
							mapElement.removeAllMarkers();
						}
					};
					ok = true;						
				}
				
				if (ok && r != null) {
					MyMapView mapView = mapElement.getMapView();
					if (mapView == null) {
						Logger.warn("SM", "deleteGeoMarker: " +
								"no display");
					} else {
						mapView.post(r);
					}
				}
			}
		}		
		return ok;
   	}

   	/**
   	 * Both colours must be valid. Text types and lists take the element's surface, shapes take
   	 * their shape surface, and other types log a warning and return false.
   	 */
   	public static synchronized boolean setElementGradientColour(Context context, 
			String sceneName, 
			String elementName, 
			String startColour, 
			String endColour) {
		boolean ok = false;

		Element element = getElement(sceneName, elementName);
		if (element != null) {
			if (!ColourUtils.isValid(startColour)) {
				Logger.warn("SM", "setElementTextColour: invalid start colour: " + startColour);
			} else {
				if (!ColourUtils.isValid(endColour)) {
					Logger.warn("SM", "setElementTextColour: invalid end colour: " + endColour);
				} else {
					SurfaceEntity sfc = null;
					switch(element.getType()) {
						case BUTTON:
						case TEXT:
						case TEXTEDIT:
						case LIST:
							sfc = element.getSurface();
							break;
						case RECT:
						case OVAL:
							sfc = ((ShapeElement)element).getShapeSurface();
							break;
						default:
							Logger.warn("SM", "setElementBackBorderColour: bad element type: " + element.getType());
							break;
					}
					if (sfc != null) {
		    			sfc.setStartColour(startColour);
		    			sfc.setEndColour(endColour);
						refreshElement(context, element, sceneName);
						ok = true;
					}
				}
			}
		}
		return ok;
   	}

    /**
     * The order matters: orientation and container size are set first, then fit for non-overlay
     * scenes, then layout. Old views are detached before new ones are created and attached, then
     * tasks are resolved, views updated and lists reset. w and h are the container, for example
     * the display size for overlays.
     */
    public synchronized static void initShowScene(final Context context, final Scene scene, int w, int h, boolean overlaySpecial, String caller) {

		Resources res = context.getResources();
		if (res == null) {
			Logger.warn("SM", "initShowScene: null resources");
		} else {
    	    int orientation = context.getResources().getConfiguration().orientation;
	    	scene.setOrientation(orientation);
		}
		Logger.debug("SM", "initShowScene: " + scene.getName() +
				": ori " + scene.getOrientation() +
				" container " + w + "x" + h +
				" dims " + scene.getWidth() + "x" + scene.getHeight());

		scene.setContainerSize(w, h);

		// Overlays skip fitting and keep their own size. Other scenes are scaled to fit the w x h
		// container.
		if (!scene.isOverlay()) {
			scene.applyFit(scene.computeFit(w, h, overlaySpecial, caller + "/initShowScene"));
		}

		scene.prepareLayout();
    	scene.detachViews();

    	scene.createElementViews(context, 0);
		
		scene.attachViews();
    	
    	scene.getSceneView().setBackgroundColor(scene.getBackgroundColour(context));

    	scene.resolveTasks(context, 
    			TaskManager.getActive(
    					context), 
    			0);

    	scene.updateElementViews(context, 0);

		for (Element element: scene.getElementsOfType(Element.ElementType.LIST)) {
			((ListElement) element).reset();
		}

    	Logger.debug("SM", scene.getName() + " end dim " +
    			scene.getWidth() + "x" + scene.getHeight());
		}
    	
    
   	/**
   	 * The border width may not exceed half the element's width or half its height. For example, a
   	 * 100x40 element allows at most 20, and integer division makes a height of 41 also allow 20.
   	 */
   	public static synchronized boolean setElementBorder(Context context, String sceneName, 
			String elementName,
			int width,
			String colour) {
		boolean ok = false;

		Element element = getElement(sceneName, elementName);
		if (element != null) {
  			if (width > element.getWidth() / 2) {
  				Logger.warn("SM", "setElementBorder: width > elementWidth / 2");
  			} else {
  				if (width > element.getHeight() / 2) {
	  				Logger.warn("SM", "setElementBorder: width > elementHeight / 2");
  				} else {
					if (!ColourUtils.isValid(colour)) {
						Logger.warn("SM", "setElementBorder: invalid colour: " + colour);
		    		} else {
			    		SurfaceEntity se = null;
			    		// Shapes take their shape surface, and other elements their general
			    		// surface when they have one. Anything else logs a warning and returns
			    		// false.
			    		if (element.isShape()) {
			    			se = ((ShapeElement) element).getShapeSurface();
			    		} else if (element.hasSurface()) {
			    			se = element.getSurface();
			    		} else {
							Logger.warn("SM", "setElementBorder: bad element type: " + element.getType());
			    		}
		    			if (se != null) {
		    				se.setBorderWidth(width);
		    				se.setBorderColour(colour);
		    				refreshElement(context, element, sceneName);
		    				ok = true;
		    			}
		    		}
  				}
  			}
		}
		return ok;
   	}

   	
	/**
	 * Sets an element's position (type 57) or size for the chosen orientations,
	 * optionally animating the change when the element has a view.
	 */
    public static synchronized boolean setElementGeometry(final Context context,
			   int type, 
           String sceneName,
    	   String elementName,
    	   boolean faceLand,
    	   boolean facePort,
    	   int a,
    	   int b,
		   long animTime) {
		// type 57 treats a and b as x and y, which must both be 0 or more. Any other type treats
		// them as width and height, which must both be above 0. Choosing neither orientation still
		// returns true, with nothing changed.
		boolean ok = false;
    	
    	Element element = getElement(sceneName, elementName);
    	if (element != null) {
			boolean refreshed;

    		// The old geometry is captured before any change, so that a move or resize animation
    		// can be chosen and measured afterwards.
    		int oldW = element.getWidth();
    		int oldH = element.getHeight();
    		int oldX = element.getX();
    		int oldY = element.getY();
    		
	    	if (type != 57) {
				if (a <= 0) {
					Logger.warn("SM", "setGeom: negative or zero width");
				} else if (b > 0) {
					for (Scene.Orientation o: Scene.Orientation.values()) {
						if (
								(faceLand && o == Scene.Orientation.Land) ||
										(facePort && o == Scene.Orientation.Port)
								) {
							int prevW = element.getWidth(o);
							element.setWidth(o, a);
							element.setHeight(o, b);
							if (element.isBox()) {
								// make box-relative
								float r = a / (float)prevW;
								Scene boxScene = element.getBox().getScene();
								if (boxScene.hasOrientation(o))
									boxScene.scale(o, r, false);
							}
						}
					}
					ok = true;
				} else {
					Logger.warn("SM", "setGeom: negative or zero height");
				}
			} else {
				if (a < 0) {
					Logger.warn("SM", "setGeom: negative x");
				} else if (b >= 0) {
				    if (faceLand) {
						element.setX(Scene.Orientation.Land, a);
						element.setY(Scene.Orientation.Land, b);
					}
					if (facePort) {
						element.setX(Scene.Orientation.Port, a);
						element.setY(Scene.Orientation.Port, b);
					}
					ok = true;
				} else {
					Logger.warn("SM", "setGeom: negative y");
				}
			}
			if (ok) {
				Scene scene = SceneManager.getScene(sceneName);
				// Dimensions are recomputed against the scene's own width and height.
				// createElementAux used the container size instead.
				element.computeDimensions(scene.getWidth(), scene.getHeight());

				if (element.isBox()) {
					element.getBox().relayout();
				}

				refreshed = false;
				if (element.hasView()) {
					// A positive animTime animates a move by its pixel change when position
					// changed, and otherwise a resize when the size changed. Both apply the layout
					// when they finish. With no change, or no animation, the layout is applied at
					// once.
					if (animTime > 0) {
						if (type == 57 && (oldX != element.getX() ||
								oldY != element.getY())) {
							element.getView().post(new Runnable() {
								public void run() {
									ViewAnimations.translate(context, element.getView(),
											element.getX() - oldX, element.getY() - oldY,
											0, animTime,
											new ViewAnimations() {
												@Override
												public void onFinished() {
													element.applyLayout();
												}
											}
									);
								}
							});
						} else if (oldW != element.getWidth() ||
								oldH != element.getHeight()) {
							element.getView().post(new Runnable() {
								public void run() {
									ViewAnimations.resize(context, element.getView(),
											element.getWidth(), element.getHeight(), 0, animTime,
											new ViewAnimations() {
												@Override
												public void onFinished() {
													element.applyLayout();
												}
											}
									);
								}
							});
						} else
							refreshed = true;
					} else
						refreshed = true;
				}

				if (refreshed) {
					element.applyLayout();
				}

			}
    	}
      		
		return ok;
    }

    /**
     * A null text means the element's current text is taken from the scene and pushed back through
     * updateElementText.
     */
    public synchronized static void updateElementText(Context context, String sceneName,
    		String elementName, String text) {
    	if (SceneManager.hasScene(sceneName)) {
    		if (text == null) text = 
    				SceneManager.getScene(sceneName).getElementText(elementName);
    		SceneManager.scenes.get(sceneName).updateElementText(context, elementName, text);
    	}
    }

    /**
     * Every registered scene is called, with varName passed as the text argument.
     */
    public synchronized static void notifyElementChanged(Context context, final String elementName, String varName) {
       	Iterator<Scene> it = SceneManager.scenes.values().iterator();
		while (it.hasNext()) {
			Scene scene = it.next();

			scene.updateElementText(context, elementName, varName);
    	}
	}


	private static void refreshElement(Context context, Element element, String sceneName) {
		refreshElementAux(context, element, sceneName, false);
	}

   	/**
   	 * Refreshes only when the element is visible, or forceVis is set, and has a view, and its
   	 * scene exists and is visible. In every other case only the model has changed.
   	 */
   	private static void refreshElementAux(Context context, Element element,
                                          String sceneName, boolean forceVis) {
    	if (element.isVisible() || forceVis) {
    		if (element.hasView()) {
        		Scene scene = getScene(sceneName);
        		if (scene!=null && scene.isVisible()) {
					element.refresh(context, scene.getState());
        		}
    		}
    	}
	}

    /**
     * Marks the scene hidden. Only task scenes are destroyed here, and other scenes stay
     * registered. The context entry is dropped even for an unknown name.
     */
    public static synchronized void removeScene(Context context, String sceneName) {
		if (hasScene(sceneName)) {
			Scene s = SceneManager.getScene(sceneName);
			s.setVisible(false);

			if (TaskScenes.isTaskScene(sceneName)) 
				SceneManager.destroyScene(context, sceneName, false);

		}
		removeSceneContext(sceneName);
	}

    /**
     * Counts only scenes that are task scenes or restorable. A visible scene of any other kind
     * does not make this true.
     */
    public static synchronized boolean isAnySceneVisible() {
    	boolean ok = false;
    	Collection<Scene> scenes = SceneManager.scenes.values(); 
    	for(Scene scene: scenes) 
    		if ((TaskScenes.isTaskScene(scene.getName()) ||
					scene.isRestorable()) && 
					scene.isVisible()) {
    			ok = true;
    			break;
    		}
    	return ok;
    }
    
    /**
     * Returns -1 when the scene is unknown or has no timeout.
     */
    public static synchronized long getSceneTimeout(String sceneName) {
   		Scene scene = SceneManager.scenes.get(sceneName);
   		long hide = -1;
       	if (scene != null)
       		if (scene.hasTimeout()) {
       			hide = scene.getTimeout(); 
    		}
   		return hide;
    }

    /**
     * A second registration for the same name replaces the earlier context.
     */
    public synchronized static void registerSceneContext(String sceneName, Context context) {
    	sceneContexts.put(sceneName, context);
    }
	
	public synchronized static Context getSceneContext(String sceneName) {
    	return (sceneContexts.containsKey(sceneName)) ?
    			sceneContexts.get(sceneName) :
    			null;
	}
	
	public synchronized static void removeSceneContext(String sceneName) {
		sceneContexts.remove(sceneName);
	}
	
	public synchronized static void clearSceneContexts() {
		sceneContexts.clear();
	}

}
