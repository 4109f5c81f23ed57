/*
 * Renders sound-reactive 3D particle scenes full screen with Processing's OpenGL renderer, with a
 * controlP5 side panel and an OSC listener as the two ways to steer them. Each frame,
 * stereoView.draw first calls updateCalculations, which runs the Minim FFT analysis and moves the
 * active scene's particles, and then renders the scene through drawContent into one viewport or
 * two before overlaying the GUI. The parts share state through the applet's fields, not through
 * calls. The sound engine writes SPECTRUM_SMOOTHED, SOUND_ENERGY_SMOOTHED and SOUND_PUSHER, GUI
 * and OSC write SCENE, SUB_SCENE and the DISSOLVE, FREEZE_SCENE and 3D flags, and GUI.draw sets
 * the accent color that every render method reads. setup must build the sound engine and scene
 * manager before the first frame, because each frame reaches both.
 */
import controlP5.ControlEvent;
import controlP5.ControlGroup;
import controlP5.ControlP5;
import controlP5.RadioButton;
import controlP5.Slider;
import controlP5.Textlabel;
import controlP5.Toggle;

import ddf.minim.AudioInput;
import ddf.minim.AudioPlayer;
import ddf.minim.Minim;
import ddf.minim.analysis.FFT;

import java.util.ArrayList;

import javax.media.opengl.GL;

import netP5.NetAddress;

import oscP5.OscMessage;
import oscP5.OscP5;

import processing.core.PApplet;
import processing.core.PImage;
import processing.opengl.PGraphicsOpenGL;

/**
 * Every nested class is an inner class, so it reads and writes these applet fields directly and
 * draws through the same Processing renderer.
 */
public class Floating extends PApplet {

	/**
	 * Collaborators built by the setup* methods; FOG_API and GLOW_API are assigned only in
	 * setupFog and setupGlow.
	 */
	sceneManager SCENE_API;
	stereoView STEREO_API;
	soundEngine SOUND_ENGINE;
	fog FOG_API;
	glower GLOW_API;

	GUI GUIClass;
	OSC OSC_GATEWAY;

	int w, h;
	/**
	 * In a multi-variable declaration each initializer binds only to its own variable, so
	 * USER_COLOR_B and BGR_COLOR_B start at 255 and the other four at 0.
	 */
	float USER_COLOR_R, USER_COLOR_G, USER_COLOR_B = 255, BGR_COLOR_R, BGR_COLOR_G, BGR_COLOR_B = 255;
	/**
	 * Recomputed every frame by drawGUI from the mouse position; GUI.draw reads it to slide the
	 * panels in or out.
	 */
	Boolean SHOW_GUI = false;
	int cam_x, cam_y = 0;
	float rotator_x, rotator_y = 0;
	/**
	 * Per-call rotation speeds set from OSC; drawContent adds them to rotator_x and rotator_y each
	 * time it runs.
	 */
	float rotator_vx, rotator_vy = 0;
	/**
	 * ALLOW_ROTATION, DISSOLVE and FREEZE_SCENE are switched from OSC messages; the particle
	 * render methods read the last two to keep or explode positions.
	 */
	Boolean ALLOW_ROTATION = true;
	Boolean DISSOLVE = false;
	Boolean FREEZE_SCENE = false;
	Boolean AUTO_CHANGE_SCENE = true;
	Boolean USE_COLOR_FLASH = false;
	/**
	 * When false, draw skips the clear and sceneManager.draw lays a translucent black rectangle
	 * over the frame instead, so earlier frames fade out as trails.
	 */
	Boolean CLEAR_BACKGROUND = true;
	/**
	 * Set to true by the first OSC message that reaches oscEvent; no code here sets it back, and
	 * it selects the footer image and turns off the first click band.
	 */
	Boolean IPAD_CONNECTED = false;

	/**
	 * Accent color used by the GUI and every scene; GUI.draw overwrites it from the sliders or at
	 * random on each call, so red only lasts until the first GUI draw.
	 */
	int color_r = 255;
	int color_g = 0;
	int color_b = 0;

	PGraphicsOpenGL pgl;
	GL gl;

	/*
	 * CONTROLP5 GUI ELEMENTS
	 */
	ControlP5 controlP5;

	RadioButton MODE_BUTTONS;
	RadioButton INPUT_BUTTONS;
	RadioButton THREE_D_BUTTONS;
	RadioButton AUTO_CHANGE_SCENE_BUTTON;

	Slider ENERGY_SLIDER;
	Slider STEREO_SLIDER;

	Slider COLOR_SLIDER_R;
	Slider COLOR_SLIDER_G;
	Slider COLOR_SLIDER_B;

	Slider BGR_COLOR_SLIDER_R;
	Slider BGR_COLOR_SLIDER_G;
	Slider BGR_COLOR_SLIDER_B;

	Textlabel COLOR_HEADLINE_1;

	/**
	 * Panels are grouped so GUI.draw can slide each one as a unit with a single setPosition call
	 * per frame.
	 */
	ControlGroup GUIGroupTop;
	ControlGroup GUIGroupLeft;
	ControlGroup GUIGroupRight;
	ControlGroup GUIGroupLeftFixed;

	/**
	 * The screen size is captured into w and h before size(), and the rest of the sketch uses them
	 * for layout, viewports and the length of the energy history.
	 */
	public void setup() {

		w = screen.width;
		h = screen.height;

		size(w, h, OPENGL);

		// Order matters: stereoView.draw calls updateCalculations, which uses SOUND_ENGINE and
		// SCENE_API, and soundEngine.setup allocates the spectrum arrays the scenes index.
		setupOSC();
		setupGUI();
		setupAudio();
		setup3D();
		setupScenes();

	}

	public void setupGUI() {

		controlP5 = new ControlP5(this);
		// With auto-draw off, controlP5 renders only when GUI.draw calls controlP5.draw, which
		// happens after the scene with the default camera restored.
		controlP5.setAutoDraw(false);

		GUIClass = new GUI();
		GUIClass.setup(this);
	}

	/**
	 * controlP5 delivers its events to this sketch method; all handling is forwarded to the GUI
	 * object.
	 */
	public void controlEvent(ControlEvent event) {
		GUIClass.controlEvent(event);
	}

	public void setupOSC() {
		OSC_GATEWAY = new OSC();
		OSC_GATEWAY.setup();
	}

	public void setupFog() {
		FOG_API = new fog();
		FOG_API.setup();
	}

	public void setupGlow() {
		GLOW_API = new glower();
		GLOW_API.setup();
	}

	public void setupScenes() {
		SCENE_API = new sceneManager();
		SCENE_API.setup();
	}

	public void setup3D() {
		STEREO_API = new stereoView();
	}

	/**
	 * A fresh soundEngine is built here; GUI's own setupAudio reuses the existing one instead.
	 */
	public void setupAudio() {
		SOUND_ENGINE = new soundEngine();
		// The delegate must be set before setup, because soundEngine.setupAudio passes it to the
		// Minim constructor.
		SOUND_ENGINE.delegate = this;
		SOUND_ENGINE.setup();
	}

	/**
	 * Opens one of three links depending on which band of the 200-pixel-wide strip at the bottom
	 * left was clicked.
	 */
	public void mousePressedHandler() {

		String artistUrl = "http://www.artist.example";
		String labelUrl = "http://www.label.example";
		String appUrl = "http://itunes.apple.com/us/app/floating/idYOUR_APP_ID";

		// With h = 1080 the bands are y in (980, 1030), (1030, 1045) and (1045, 1080); the first
		// is skipped once IPAD_CONNECTED is true, and the exact boundary rows match none.
		if (mouseX < 200 && mouseY < h - 50 && mouseY > h - 100 && IPAD_CONNECTED == false) {
			link(appUrl);
		}

		if (mouseX < 200 && mouseY > h - 50 && mouseY < h - 35) {
			link(artistUrl);
		}

		if (mouseX < 200 && mouseY > h - 35 && mouseY < h) {
			link(labelUrl);
		}

	}

	/**
	 * Picks a random scene family and a random sub-scene inside it for the auto-change mode.
	 */
	public void randomScene() {

		// random(0, 2) returns a float in [0, 2), so the cast yields 0 or 1.
		int scene = (int) random(0, 2);
		int i = 0;

		if (scene == 0) {
			i = 7;
		}

		if (scene == 1) {
			i = 3;
		}

		// Scene 0 takes a sub-scene from 0 to 6 and scene 1 from 0 to 2; for example scene 1 with
		// random(0, 3) = 2.7 selects the third noire view.
		setActiveScene(scene, (int) random(0, i));

	}

	public void mousePressed() {
		mousePressedHandler();
	}

	public void draw() {

		// Skipping the clear keeps the previous frame, which sceneManager.draw then darkens a
		// little to produce trails.
		if (CLEAR_BACKGROUND) {
			background(0);
		}

		STEREO_API.draw();
		drawGUI();

	}

	/**
	 * The GUI counts as shown while the mouse is in the left 300 pixels or the top 100 pixels;
	 * GUI.draw eases the panels toward that state.
	 */
	public void drawGUI() {
		if (mouseX < 300) {
			SHOW_GUI = true;
		} else {
			if (mouseY < 100) {
				SHOW_GUI = true;
			} else {
				SHOW_GUI = false;
			}
		}

		noLights();

	}

	/**
	 * Runs once per frame from stereoView.updateContent, before any eye is rendered, so both eyes
	 * see the same particle state.
	 */
	public void updateCalculations() {

		// Sound analysis runs before the scene update so particles read this frame's spectrum.
		SOUND_ENGINE.draw();
		SCENE_API.update();

		// With auto mode on, a new random scene is chosen on every 30th frame.
		if (AUTO_CHANGE_SCENE == true) {
			if (frameCount % 30 == 0) {
				randomScene();
			}
		}
	}

	/**
	 * Called once per rendered view, so in the two stereo modes it runs twice a frame and the
	 * rotation advances twice as far.
	 */
	public void drawContent() {

		// Only rotator_x is applied, as a rotation around the Y axis; turning rotation off resets
		// the view angle without clearing the accumulated value.
		if (ALLOW_ROTATION) {
			rotator_x += rotator_vx;
			rotator_y += rotator_vy;

			rotateY(rotator_x);
		} else {
			rotateY(0);
		}

		SCENE_API.draw();

	}

	/*
	 * GUI
	 */

	int CURRENT_MODE = 0;
	/*
	 * GUI INPUT VARIABLES
	 */

	int offset_x = 25;
	/**
	 * offset_x and offset_y are the top-left padding for controls inside their groups.
	 */
	int offset_y = 25;
	/**
	 * Eases between -100 (static color) and 0 (flash mode); the color panel and the panels below
	 * it are positioned from this value.
	 */
	float COLOR_OFFSET = -100;
	/**
	 * Eases between 0 (GUI shown) and -100 (hidden); left panels are drawn at twice this value, so
	 * they slide out by exactly their 200-pixel width.
	 */
	float Y_OFFSET = 0;
	int offset_menu_title = 25;

	/**
	 * This applet field is separate from soundEngine.LINE_IN, which is the flag the audio setup
	 * reads.
	 */
	Boolean LINE_IN = false;

	PImage menu_01;
	PImage menu_02;
	PImage menu_03;
	PImage footer;
	PImage footer_connected;
	PImage copyright;
	PImage miniLogo;

	/**
	 * Builds the controls, turns their events into the shared flags, and draws the animated panels
	 * behind them each frame.
	 */
	class GUI {

		/**
		 * Loads the panel images and creates four hidden-bar groups; every control added later is
		 * attached to one of them.
		 */
		public void setup(PApplet parent) {

			menu_01 = loadImage("data/PNGs/menu/menu_01.png");
			menu_02 = loadImage("data/PNGs/menu/menu_02.png");
			menu_03 = loadImage("data/PNGs/menu/menu_03.png");

			footer = loadImage("data/PNGs/footer.png");
			footer_connected = loadImage("data/PNGs/footer_connected.png");
			copyright = loadImage("data/PNGs/copyright.png");
			miniLogo = loadImage("data/PNGs/menu/FE1_minilogo.png");

			GUIGroupTop = controlP5.addGroup("GUITop", w, h);
			GUIGroupLeft = controlP5.addGroup("GUILeft", w, h);
			GUIGroupLeftFixed = controlP5.addGroup("GUILeftFixed", w, h);
			GUIGroupRight = controlP5.addGroup("GUIRight", w, h);

			GUIGroupTop.hideBar();
			GUIGroupLeft.hideBar();
			GUIGroupRight.hideBar();
			GUIGroupLeftFixed.hideBar();

			// Scene selector: an AUTO item followed by one item per scene, one row each.
			AUTO_CHANGE_SCENE_BUTTON = controlP5.addRadioButton("autoChangeSceneButton", offset_x, offset_y + offset_menu_title + offset_menu_title);
			AUTO_CHANGE_SCENE_BUTTON.setGroup(GUIGroupLeft);

			AUTO_CHANGE_SCENE_BUTTON.setColorBackground(color(75, 75, 75));
			AUTO_CHANGE_SCENE_BUTTON.setColorForeground(color(color_r, color_g, color_b));
			AUTO_CHANGE_SCENE_BUTTON.setColorActive(color(color_r, color_g, color_b));
			AUTO_CHANGE_SCENE_BUTTON.setColorLabel(color(55));

			AUTO_CHANGE_SCENE_BUTTON.setItemsPerRow(1);
			AUTO_CHANGE_SCENE_BUTTON.setSpacingColumn(50);
			AUTO_CHANGE_SCENE_BUTTON.setSpacingRow(5);

			// Items are indexed in the order added (0 AUTO, 1 FREQUENCY, … 10 NOIRE STARFIELD);
			// OSC /GRID/mode activates by that index.
			AUTO_CHANGE_SCENE_BUTTON.addItem("AUTO", 0);

			AUTO_CHANGE_SCENE_BUTTON.addItem("FREQUENCY", 0);
			AUTO_CHANGE_SCENE_BUTTON.addItem("WAVES", 0);
			AUTO_CHANGE_SCENE_BUTTON.addItem("GRID", 0);
			AUTO_CHANGE_SCENE_BUTTON.addItem("TUNNEL", 0);
			AUTO_CHANGE_SCENE_BUTTON.addItem("XRAY", 0);
			AUTO_CHANGE_SCENE_BUTTON.addItem("GLOBE", 0);
			AUTO_CHANGE_SCENE_BUTTON.addItem("PSYCHEDELIC", 0);

			AUTO_CHANGE_SCENE_BUTTON.addItem("NOIRE KNIGHT", 0);
			AUTO_CHANGE_SCENE_BUTTON.addItem("NOIRE TUNNEL", 0);
			AUTO_CHANGE_SCENE_BUTTON.addItem("NOIRE STARFIELD", 0);

			// Starts with AUTO selected, matching AUTO_CHANGE_SCENE = true.
			AUTO_CHANGE_SCENE_BUTTON.activate(0);

			// Item 0 is flash color and item 1 static color; activating item 1 matches
			// USE_COLOR_FLASH = false.
			MODE_BUTTONS = controlP5.addRadioButton("modeButtons", offset_x, offset_y + 25 + 115 + offset_menu_title + offset_menu_title);
			MODE_BUTTONS.setGroup(GUIGroupLeftFixed);

			MODE_BUTTONS.setColorBackground(color(75, 75, 75));
			MODE_BUTTONS.setColorForeground(color(color_r, color_g, color_b));
			MODE_BUTTONS.setColorActive(color(color_r, color_g, color_b));
			MODE_BUTTONS.setColorLabel(color(55));

			MODE_BUTTONS.setItemsPerRow(1);
			MODE_BUTTONS.setSpacingColumn(50);
			MODE_BUTTONS.setSpacingRow(5);

			MODE_BUTTONS.addItem("FLASH COLOR", 0);
			MODE_BUTTONS.addItem("STATIC COLOR", 1);

			MODE_BUTTONS.activate(1);

			INPUT_BUTTONS = controlP5.addRadioButton("inputButtons", offset_x, offset_y + 25);
			INPUT_BUTTONS.setGroup(GUIGroupTop);

			INPUT_BUTTONS.setColorForeground(color(color_r, color_g, color_b));
			INPUT_BUTTONS.setColorBackground(color(75, 75, 75));
			INPUT_BUTTONS.setColorActive(color(color_r, color_g, color_b));
			INPUT_BUTTONS.setColorLabel(color(55));

			INPUT_BUTTONS.setItemsPerRow(1);
			INPUT_BUTTONS.setSpacingColumn(50);
			INPUT_BUTTONS.setSpacingRow(5);

			// The numbers given here are not what controlEvent compares; it tests each toggle's
			// value against 1.
			INPUT_BUTTONS.addItem("MP3 INPUT", 100);
			INPUT_BUTTONS.addItem("LINE-IN", 200);

			// Starts on the file input, matching the LINE_IN default of false.
			INPUT_BUTTONS.activate(0);

			// Three 3D modes; controlEvent turns them into the RENDER_3D and SIDE_BY_SIDE pair.
			THREE_D_BUTTONS = controlP5.addRadioButton("3DModeButtons", offset_x, offset_y + 25 + offset_menu_title);
			THREE_D_BUTTONS.setGroup(GUIGroupLeftFixed);

			THREE_D_BUTTONS.setColorForeground(color(color_r, color_g, color_b));
			THREE_D_BUTTONS.setColorBackground(color(75, 75, 75));
			THREE_D_BUTTONS.setColorActive(color(color_r, color_g, color_b));
			THREE_D_BUTTONS.setColorLabel(color(55));

			THREE_D_BUTTONS.setItemsPerRow(1);
			THREE_D_BUTTONS.setSpacingColumn(50);
			THREE_D_BUTTONS.setSpacingRow(5);

			THREE_D_BUTTONS.addItem("3D OFF", 1000);
			THREE_D_BUTTONS.addItem("RED / BLUE GLASSES", 2000);
			THREE_D_BUTTONS.addItem("SIDE BY SIDE (SHUTTER GLASSES)", 3000);

			THREE_D_BUTTONS.activate(0);

			// Arguments are name, min, max, start value, x, y, width and height; this gain runs
			// from 0 to 20 and reaches ENERGY only when controlEvent runs.
			ENERGY_SLIDER = controlP5.addSlider("INPUT VOLUME", 0, 20, 5, offset_x, offset_y, 400, 11);
			ENERGY_SLIDER.setGroup(GUIGroupTop);

			ENERGY_SLIDER.setColorBackground(color(75, 75, 75));
			ENERGY_SLIDER.setColorActive(color(color_r, color_g, color_b));
			ENERGY_SLIDER.setColorLabel(color(55));
			ENERGY_SLIDER.setColorValue(color(0));

			// Starts at 40, the same as STEREO_VIEW_AMOUNT; OSC /GRID/3DLevel scales its 0–1 value
			// onto this 0–100 range.
			STEREO_SLIDER = controlP5.addSlider("3D AMOUNT", 0, 100, 40, offset_x + 500, offset_y, 400, 11);
			STEREO_SLIDER.setGroup(GUIGroupTop);

			STEREO_SLIDER.setColorBackground(color(75, 75, 75));
			STEREO_SLIDER.setColorActive(color(color_r, color_g, color_b));
			STEREO_SLIDER.setColorLabel(color(55));
			STEREO_SLIDER.setColorValue(color(0));

			// The three color sliders sit 0, 16 and 31 pixels down in the right group, start at 9,
			// 123 and 180, and feed the accent color while flash mode is off.
			COLOR_SLIDER_R = controlP5.addSlider("COLOR R", 0, 255, 9, offset_x, offset_y, 100, 11);
			COLOR_SLIDER_R.setGroup(GUIGroupRight);

			COLOR_SLIDER_R.setColorBackground(color(75, 75, 75));
			COLOR_SLIDER_R.setColorActive(color(color_r, color_g, color_b));
			COLOR_SLIDER_R.setColorLabel(color(55));
			COLOR_SLIDER_R.setColorValue(color(0));

			COLOR_SLIDER_G = controlP5.addSlider("COLOR G", 0, 255, 123, offset_x, offset_y + 16, 100, 11);
			COLOR_SLIDER_G.setGroup(GUIGroupRight);

			COLOR_SLIDER_G.setColorBackground(color(75, 75, 75));
			COLOR_SLIDER_G.setColorActive(color(color_r, color_g, color_b));
			COLOR_SLIDER_G.setColorLabel(color(55));
			COLOR_SLIDER_G.setColorValue(color(0));

			COLOR_SLIDER_B = controlP5.addSlider("COLOR B", 0, 255, 180, offset_x, offset_y + 31, 100, 11);
			COLOR_SLIDER_B.setGroup(GUIGroupRight);

			COLOR_SLIDER_B.setColorBackground(color(75, 75, 75));
			COLOR_SLIDER_B.setColorActive(color(color_r, color_g, color_b));
			COLOR_SLIDER_B.setColorLabel(color(55));
			COLOR_SLIDER_B.setColorValue(color(0));

		}

		/**
		 * Any control event first recopies the gain and 3D amount from their sliders, so those two
		 * values follow the sliders whatever control fired.
		 */
		public void controlEvent(ControlEvent event) {

			ENERGY = ENERGY_SLIDER.value();
			STEREO_VIEW_AMOUNT = (int) STEREO_SLIDER.value();

			// For a radio group, every item is visited and read as on (1) or off (0), then matched
			// by group name and item name.
			if (event.isGroup()) {
				for (int i = 0; i < event.group().arrayValue().length; i++) {
					Toggle item = ((RadioButton) event.group()).getItem(i);
					String name = item.name();
					int value = (int) item.value();

					if (event.group().name() == "autoChangeSceneButton") {

						// CONTROL AUTOCHANGE BUTTON
						if (name == "AUTO") {
							// AUTO goes off whenever another item of this radio is chosen, so
							// selecting any scene also ends auto mode through this branch.
							if (value == 0) {
								AUTO_CHANGE_SCENE = false;
							} else {
								AUTO_CHANGE_SCENE = true;
							}
						}

						if (name == "WAVES" && value == 1) {
							// Sub-scene numbers pick the branch in sceneManager.update: 0 wave, 1
							// flat, 2 tube, 3 x-ray, 4 globe, 5 new view, 6 frequency.
							setActiveScene(0, 0);
							AUTO_CHANGE_SCENE = false;
						}

						if (name == "GRID" && value == 1) {
							setActiveScene(0, 1);
							AUTO_CHANGE_SCENE = false;
						}

						if (name == "TUNNEL" && value == 1) {
							setActiveScene(0, 2);
							AUTO_CHANGE_SCENE = false;
						}

						if (name == "XRAY" && value == 1) {
							setActiveScene(0, 3);
							AUTO_CHANGE_SCENE = false;
						}

						if (name == "GLOBE" && value == 1) {
							setActiveScene(0, 4);
							AUTO_CHANGE_SCENE = false;
						}

						if (name == "PSYCHEDELIC" && value == 1) {
							setActiveScene(0, 5);
							AUTO_CHANGE_SCENE = false;
						}

						if (name == "FREQUENCY" && value == 1) {
							setActiveScene(0, 6);
							AUTO_CHANGE_SCENE = false;
						}

						// NOIRE SCENE STUFF

						if (name == "NOIRE KNIGHT" && value == 1) {
							// Scene 1 sub-scenes pick the branch in noireParticle.draw: 0 organic,
							// 1 tube, 2 storm.
							setActiveScene(1, 0);
							AUTO_CHANGE_SCENE = false;
						}

						if (name == "NOIRE TUNNEL" && value == 1) {
							setActiveScene(1, 1);
							AUTO_CHANGE_SCENE = false;
						}

						if (name == "NOIRE STARFIELD" && value == 1) {
							setActiveScene(1, 2);
							AUTO_CHANGE_SCENE = false;
						}

					}

					// CONTROL 3D BUTTON

					if (event.group().name() == "3DModeButtons") {
						// Off clears both flags, red/blue sets only RENDER_3D, and side by side
						// sets both; stereoView.draw branches on that pair.
						if (name == "3D OFF" && value == 1) {
							SIDE_BY_SIDE = false;
							RENDER_3D = false;
						}

						if (name == "RED / BLUE GLASSES" && value == 1) {
							SIDE_BY_SIDE = false;
							RENDER_3D = true;

						}

						if (name == "SIDE BY SIDE (SHUTTER GLASSES)" && value == 1) {
							SIDE_BY_SIDE = true;
							RENDER_3D = true;
						}

					}

					// CONTROL INPUT

					if (event.group().name() == "inputButtons") {
						// Both items are visited and the audio is rebuilt for each, so the LINE-IN
						// toggle, visited last, settles the final LINE_IN value.
						println(value);
						// Within GUI, setupAudio resolves to GUI.setupAudio, which re-runs setup
						// on the existing engine rather than creating a new one.
						if (value == 1) {
							SOUND_ENGINE.LINE_IN = true;
							setupAudio();

						} else {
							SOUND_ENGINE.LINE_IN = false;
							setupAudio();
						}
					}

					// CONTROL COLOR MODE
					if (event.group().name() == "modeButtons" && value == 1) {
						// i is the index of the item that is on, so 0 means FLASH COLOR.
						CURRENT_MODE = i;
						println("### EVENT FROM: " + CURRENT_MODE + " - " + name + ": " + value);

						if (CURRENT_MODE == 0) {
							USE_COLOR_FLASH = true;
							println("FLASH ON");
						} else {
							println("FLASH OFF");
							USE_COLOR_FLASH = false;
						}

					}

				}
			}
		}

		/**
		 * Re-running setup reopens the source and reallocates the spectrum arrays and histories,
		 * so all smoothing restarts from zero.
		 */
		public void setupAudio() {
			SOUND_ENGINE.setup();
		}

		/**
		 * Called by stereoView after each rendered view, so it runs twice a frame in side-by-side
		 * mode and the easing below advances twice as fast.
		 */
		public void draw() {

			// Flash mode picks a new random accent color on every call; otherwise the color
			// follows the three sliders.
			if (USE_COLOR_FLASH == false) {
				USER_COLOR_R = COLOR_SLIDER_R.value();
				USER_COLOR_G = COLOR_SLIDER_G.value();
				USER_COLOR_B = COLOR_SLIDER_B.value();
			} else {
				USER_COLOR_R = random(0, 255);
				USER_COLOR_G = random(0, 255);
				USER_COLOR_B = random(0, 255);
			}

			color_r = (int) USER_COLOR_R;
			color_g = (int) USER_COLOR_G;
			color_b = (int) USER_COLOR_B;

			if (USE_COLOR_FLASH) {
				if (COLOR_OFFSET < 0) {
					// Each call halves the gap to 0: -100, -50, -25, -12.5, …
					COLOR_OFFSET = COLOR_OFFSET + (-COLOR_OFFSET / 2);
				}
			} else {
				if (COLOR_OFFSET > -100) {
					COLOR_OFFSET = COLOR_OFFSET + ((-100 - COLOR_OFFSET) / 2);
				}
			}

			if (SHOW_GUI) {

				// ANIMATE THINGS IN

				cursor(ARROW);

				if (Y_OFFSET < 0) {
					// Each call closes a tenth of the gap: from -100 it goes to -90, then -81,
					// then -72.9.
					Y_OFFSET = Y_OFFSET + (-Y_OFFSET / 10);
				}

			} else {

				// ANIMATE THINGS OUT

				noCursor();

				if (Y_OFFSET > -100) {
					Y_OFFSET = Y_OFFSET + ((-100 - Y_OFFSET) / 10);
				}

			}

			noStroke();
			tint(255);
			fill(15, 15, 15, 255);
			// Left column background; at Y_OFFSET = -100 it starts at x = -200 and is fully off
			// screen.
			rect(Y_OFFSET * 2, 0, 200, h);

			fill(15, 15, 15, 255);
			rect(0, Y_OFFSET, w, 100);

			fill(15, 15, 15, 255);
			rect(Y_OFFSET * 2, 100 + 25 + offset_menu_title, 200, 90);

			fill(15, 15, 15, 255);
			// With COLOR_OFFSET = -100 the terms cancel and the color panel lines up with the left
			// column; at 0 it sits 200 pixels further left, hidden in flash mode.
			rect(Y_OFFSET * 2 - 200 * (COLOR_OFFSET / 100) - 200, 100 + 198 + offset_menu_title, 200, 150 + offset_menu_title + 20);

			fill(15, 15, 15, 255);
			rect(Y_OFFSET * 2, 255 - 15 + offset_menu_title + offset_menu_title, 200, 70);

			fill(15, 15, 15, 255);
			// The lower panel moves up by 155 pixels in flash mode: its y is 567 at COLOR_OFFSET =
			// -100 and 412 at 0, closing the gap left by the hidden color panel.
			rect(Y_OFFSET * 2, 235 - 155 * (COLOR_OFFSET / 100) + 102 + offset_menu_title + offset_menu_title + offset_menu_title, 200, 140);

			fill(75, 75, 75, 255);
			// Gray track of the level meter; the colored bar drawn over it shows the smoothed
			// energy.
			rect(25, 13 + Y_OFFSET, 900, 2);

			float scale = 1;

			// The bar scales with SOUND_ENERGY_SMOOTHED × 1.5 while that is below 1, so 0.4 gives
			// a 360-pixel bar and anything from about 0.67 up gives the full 600.
			if (SOUND_ENERGY_SMOOTHED * 300 * 1.5f < 300) {
				scale = SOUND_ENERGY_SMOOTHED * 1.5f;
			} else {
				scale = 1;
			}

			fill(color_r, color_g, color_b);
			rect(25, 13 + Y_OFFSET, 600 * scale, 2);
			tint(color_r, color_g, color_b, 255);

			tint(255, 255, 255, 255);
			image(menu_01, (int) (Y_OFFSET * 2), 105);
			image(menu_02, (int) (Y_OFFSET * 2), 244);
			// The third menu image follows the same COLOR_OFFSET shift as the controls below it,
			// moving 100 pixels.
			image(menu_03, (int) (Y_OFFSET * 2), 190 - 100 * (COLOR_OFFSET / 100) + 102 + offset_menu_title + offset_menu_title + offset_menu_title);

			if (IPAD_CONNECTED) {
				image(footer_connected, (int) (Y_OFFSET * 2), h - 150);
			} else {
				image(footer, (int) (Y_OFFSET * 2), h - 150);
			}

			image(copyright, w - 411, Y_OFFSET);

			tint(255, 255, 255, 100);
			image(miniLogo, w - miniLogo.width - 25, 21 + Y_OFFSET);

			// Group positions repeat the rectangle formulas above so the controls move with their
			// backgrounds.
			GUIGroupTop.setPosition(0, Y_OFFSET);
			GUIGroupLeft.setPosition(Y_OFFSET * 2, 235 - 100 * (COLOR_OFFSET / 100) + 102 + offset_menu_title);
			GUIGroupLeftFixed.setPosition(Y_OFFSET * 2, 100);
			// The color sliders follow the color panel's x shift, so they leave the screen along
			// with it in flash mode.
			GUIGroupRight.setPosition(Y_OFFSET * 2 - 200 * (COLOR_OFFSET / 100) - 200, 200 + 100 + offset_menu_title + offset_menu_title);

			// Controls are recolored every frame because the accent color can change every frame
			// in flash mode.
			ENERGY_SLIDER.setColorForeground(color(color_r, color_g, color_b));
			ENERGY_SLIDER.setColorActive(color(color_r, color_g, color_b));

			STEREO_SLIDER.setColorForeground(color(color_r, color_g, color_b));
			STEREO_SLIDER.setColorActive(color(color_r, color_g, color_b));

			AUTO_CHANGE_SCENE_BUTTON.setColorForeground(color(color_r, color_g, color_b));
			AUTO_CHANGE_SCENE_BUTTON.setColorActive(color(color_r, color_g, color_b));

			MODE_BUTTONS.setColorForeground(color(color_r, color_g, color_b));
			MODE_BUTTONS.setColorActive(color(color_r, color_g, color_b));

			INPUT_BUTTONS.setColorForeground(color(color_r, color_g, color_b));
			INPUT_BUTTONS.setColorActive(color(color_r, color_g, color_b));

			THREE_D_BUTTONS.setColorForeground(color(color_r, color_g, color_b));
			THREE_D_BUTTONS.setColorActive(color(color_r, color_g, color_b));

			COLOR_SLIDER_R.setColorForeground(color(color_r, color_g, color_b));
			COLOR_SLIDER_R.setColorActive(color(color_r, color_g, color_b));

			COLOR_SLIDER_G.setColorForeground(color(color_r, color_g, color_b));
			COLOR_SLIDER_G.setColorActive(color(color_r, color_g, color_b));

			COLOR_SLIDER_B.setColorForeground(color(color_r, color_g, color_b));
			COLOR_SLIDER_B.setColorActive(color(color_r, color_g, color_b));

			tint(255);

			// Drawn last so the controls sit over the panel rectangles and images.
			controlP5.draw();
		}
	}

	/**
	 * Only stores the two indices, which sceneManager reads on its next update and draw; values
	 * with no matching branch leave the particles unpositioned.
	 */
	public void setActiveScene(int scene, int subScene) {
		SCENE = scene;
		SUB_SCENE = subScene;

	}

	/*
	 * OSC
	 */

	class OSC {

		public OscP5 oscP5;
		public NetAddress myRemoteLocation;

		public void setup() {

			// Listens for OSC on port 12000; passing this object makes oscP5 deliver incoming
			// messages to its oscEvent method.
			oscP5 = new OscP5(this, 12000);

		}

		public void oscEvent(OscMessage theOscMessage) {

			// Messages a plug method has already handled are skipped; any other message counts as
			// a connected controller.
			if (!theOscMessage.isPlugged()) {

				IPAD_CONNECTED = true;

				String addressPattern = theOscMessage.addrPattern();
				// The first argument is always read as a float; the second stays 0 unless get(1)
				// returns an argument.
				float oscMessageValue1 = theOscMessage.get(0).floatValue();
				float oscMessageValue2 = 0;

				// Only the camera_position handler uses the second value, as the y component.
				if (theOscMessage.get(1) != null) {
					oscMessageValue2 = theOscMessage.get(1).floatValue();
				}

				// The controller patterns below are rewritten into /GRID/ patterns first, so the
				// handlers further down process them in the same call.
				if (addressPattern.equals("/wii/1/accel/pry/0")) {
					addressPattern = "/GRID/camera_position";
					// Rescales 0..1 to -1..1; a reading of 0.75 becomes 0.5.
					oscMessageValue1 = -1 + (oscMessageValue1 * 2);
				}
				
				if (addressPattern.equals("/wii/1/accel/pry/1")) {
					addressPattern = "/GRID/camera_zoom";
				}

				// Each button message flips the current state by sending the opposite value on to
				// the /GRID handler.
				if (addressPattern.equals("/wii/1/button/1")) {
					addressPattern = "/GRID/dissolve";
					oscMessageValue1 = 1;
					if (DISSOLVE) {
						oscMessageValue1 = 0;
					}
				}

				if (addressPattern.equals("/wii/1/button/2")) {
					addressPattern = "/GRID/freeze";
					oscMessageValue1 = 1;
					if (FREEZE_SCENE) {
						oscMessageValue1 = 0;
					}
				}

				// Glow is the inverse of CLEAR_BACKGROUND, so the flip sends 0 while trails are
				// already on.
				if (addressPattern.equals("/wii/1/button/B")) {
					addressPattern = "/GRID/glow";
					oscMessageValue1 = 1;
					if (CLEAR_BACKGROUND == false) {
						oscMessageValue1 = 0;
					}
				}

				// The pattern is emptied so no handler below matches; each message changes the
				// rotation speed by 0.001 times its value.
				if (addressPattern.equals("/wii/1/button/Right")) {
					addressPattern = "";
					rotator_vx += oscMessageValue1 * 0.001f;
				}

				if (addressPattern.equals("/wii/1/button/Left")) {
					addressPattern = "";
					rotator_vx -= oscMessageValue1 * 0.001f;
				}

				// Activates the scene radio by item index in the order the items were added.
				if (addressPattern.equals("/GRID/mode")) {

					int mode = (int) oscMessageValue1;

					AUTO_CHANGE_SCENE_BUTTON.activate(mode);

				}

				if (addressPattern.equals("/GRID/3DMode")) {

					int mode = (int) oscMessageValue1;

					THREE_D_BUTTONS.activate(mode);

				}

				// Scales a 0–1 level onto the 0–100 slider; controlEvent copies the slider into
				// STEREO_VIEW_AMOUNT.
				if (addressPattern.equals("/GRID/3DLevel")) {
					STEREO_SLIDER.setValue(oscMessageValue1 * 100);

				}

				// Moves the camera up to ±500 on each axis and sets matching rotation speeds; a
				// value of 0.5 gives cameraX 250 and rotator_vx -0.025.
				if (addressPattern.equals("/GRID/camera_position")) {				
					cameraX = 500 * oscMessageValue1;
					cameraY = 500 * oscMessageValue2;
					rotator_vx = -oscMessageValue1 * 0.05f;
					rotator_vy = oscMessageValue2 * 0.05f;
				}
				
				// Only values above 1 are capped; 0 gives distance 2000, 0.5 gives 1250 and 1
				// gives 500.
				if (addressPattern.equals("/GRID/camera_zoom")) {
					if(oscMessageValue1 > 1) {
						oscMessageValue1 = 1;
					}
					cameraZoom = 2000 - (2000-500) * oscMessageValue1;
				}

				// A 0–1 volume becomes 0–5 on the 0–20 gain slider.
				if (addressPattern.equals("/GRID/volume")) {
					ENERGY_SLIDER.setValue(oscMessageValue1 * 5);
				}

				// Color values are passed through unscaled, so the sender must use the sliders'
				// 0–255 range.
				if (addressPattern.equals("/GRID/color_r")) {
					COLOR_SLIDER_R.setValue(oscMessageValue1);
				}

				if (addressPattern.equals("/GRID/color_g")) {
					COLOR_SLIDER_G.setValue(oscMessageValue1);
				}

				if (addressPattern.equals("/GRID/color_b")) {
					COLOR_SLIDER_B.setValue(oscMessageValue1);
				}

				// A value of 1 selects item 0 (flash); anything else selects static color.
				if (addressPattern.equals("/GRID/color_flash")) {
					if (oscMessageValue1 == 1) {
						MODE_BUTTONS.activate(0);
					} else {
						MODE_BUTTONS.activate(1);
					}

				}

				if (addressPattern.equals("/GRID/dissolve")) {
					if (oscMessageValue1 == 1) {
						DISSOLVE = true;
					} else {
						DISSOLVE = false;
					}

				}

				if (addressPattern.equals("/GRID/glow")) {
					if (oscMessageValue1 == 1) {
						CLEAR_BACKGROUND = false;
					} else {
						CLEAR_BACKGROUND = true;
					}

				}

				if (addressPattern.equals("/GRID/freeze")) {
					// Freeze truncates to int, so a value such as 1.4 also counts as on, while the
					// other flags require exactly 1.
					if ((int) oscMessageValue1 == 1) {
						FREEZE_SCENE = true;
					} else {
						FREEZE_SCENE = false;
					}
					println("### OSC: " + addressPattern);
					println((int) oscMessageValue1);

				}

				if (addressPattern.equals("/GRID/free_rotation")) {
					if (oscMessageValue1 == 1) {
						ALLOW_ROTATION = true;
					} else {
						ALLOW_ROTATION = false;
					}

				}

			}

		}

	}

	/**
	 * Layered fog sprites that grow and fade in a loop, drawn with additive blending.
	 */
	class fog {

		int COUNT_FOG = 5;
		/**
		 * All layers hold the same image; skaler gives each layer its own phase, 0, 0.2, 0.4, 0.6
		 * and 0.8.
		 */
		PImage[] LAYER;
		float[] skaler;
		float f_w, f_ws;
		float f_h, f_hs;

		PGraphicsOpenGL pgl;
		GL gl;

		public void setup() {

			LAYER = new PImage[COUNT_FOG];
			skaler = new float[COUNT_FOG];

			for (int i = 0; i < COUNT_FOG; i++) {
				LAYER[i] = loadImage("data/PNGs/fog.png");
				skaler[i] = (float) i / COUNT_FOG;
			}

			f_ws = LAYER[0].width;
			f_hs = LAYER[0].height;

		}

		/**
		 * Draws the layers centered on screen under the default camera, bypassing depth so the
		 * sprites only add light.
		 */
		public void draw() {

			pgl = (PGraphicsOpenGL) g;
			gl = pgl.beginGL();

			pgl.beginGL();
			gl.glDisable(GL.GL_DEPTH_TEST);
			gl.glEnable(GL.GL_BLEND);
			// GL_SRC_ALPHA, GL_ONE blending adds each sprite's color weighted by its alpha, so
			// overlapping layers brighten.
			gl.glBlendFunc(GL.GL_SRC_ALPHA, GL.GL_ONE);

			camera();
			pushMatrix();

			translate(w / 2, h / 2);

			for (int i = 0; i < COUNT_FOG; i++) {
				// Each phase climbs from 0 to 1 faster as SOUND_PUSHER grows and then restarts at
				// 0.
				if (skaler[i] < 1) {
					skaler[i] += 0.0005f + SOUND_PUSHER * 0.00025f;
				} else {
					skaler[i] = 0;
				}

				// A layer grows from half the image size at phase 0 to two and a half times it at
				// phase 1.
				f_w = f_ws / 2 + f_ws * skaler[i] * 2;
				f_h = f_hs / 2 + f_hs * skaler[i] * 2;

				// The rotations are not wrapped in push/pop, so each layer's angle adds to the
				// previous layers'.
				rotateZ(frameCount * 0.001f + i * 15);
				// Alpha follows sin(phase × π), reaching 125 at phase 0.5 and 0 at both ends,
				// which hides the jump back to 0.
				tint(255, 0, 0, sin(skaler[i] * PI) * 125);
				image(LAYER[i], -(f_w / 2), -(f_h / 2), f_w, f_h);
			}

			popMatrix();

			pgl.endGL();
			gl = null;
			pgl = null;

		}

	}

	/*
	 * GLOW FILTER
	 */

	class glower {

		PGraphicsOpenGL pgl;
		GL gl;

		/**
		 * Ten glow sprites, each given its own G_ID from 0 to 0.9.
		 */
		int COUNT_GLOW = 10;

		glow[] GLOW_DOTS;

		public void setup() {

			GLOW_DOTS = new glow[COUNT_GLOW];

			for (int i = 0; i < COUNT_GLOW; i++) {
				GLOW_DOTS[i] = new glow();
				// G_ID staggers each dot's starting phase and lifetime.
				GLOW_DOTS[i].G_ID = (float) i / COUNT_GLOW;
				GLOW_DOTS[i].setup();
			}

			// Puts every dot in drift mode, where dots fly out from the center instead of
			// orbiting.
			allowRotation(false);

		}

		public void draw() {

			pushMatrix();

			for (int i = 0; i < COUNT_GLOW; i++) {
				GLOW_DOTS[i].draw();
			}

			popMatrix();

		}

		public void allowRotation(Boolean b) {
			for (int i = 0; i < COUNT_GLOW; i++) {
				GLOW_DOTS[i].ROTATE_ELEMENTS = b;
			}
		}

	}

	/**
	 * One glow sprite that either orbits the center or drifts outward through a lifetime, sized
	 * and lit by one spectrum band.
	 */
	class glow {

		public Boolean ROTATE_ELEMENTS = true;

		int COUNT_GLOW = 10;

		float G_ID;
		PImage LAYER;
		float f_w, f_ws;
		float f_h, f_hs;

		float skaler = 0;
		float LIFETIME;

		float cur_x, cur_y;
		float vx, vy = 0;

		float SPEED = 1;

		public void setup() {

			LAYER = loadImage("data/PNGs/glow.png");

			f_ws = LAYER.width;
			f_hs = LAYER.height;

			// Starting phase and lifetime come from G_ID, so dot 3 starts at phase 0.3 with
			// lifetime 30.
			skaler = G_ID;
			LIFETIME = G_ID * 100;

		}

		public void draw() {

			pushMatrix();

			// Same looping phase as the fog layers, sped up by SOUND_PUSHER.
			if (skaler < 1) {
				skaler += 0.0005f + SOUND_PUSHER * 0.00025f;
			} else {
				skaler = 0;
			}

			// G_ID runs 0–0.9 against a 0–10 range, so only the lowest bins are read; with a
			// 512-sample buffer specSize is 257 and G_ID 0.5 reads bin 12.
			float audioV = SPECTRUM_SMOOTHED[(int) map(G_ID, 0, COUNT_GLOW, 0, SPECTRUM_SMOOTHED.length)] * 1;

			// Size mixes the band level with the phase, scaled up by overall smoothed energy.
			f_w = f_ws / 200 * audioV * 5 + f_ws * skaler * 2 * 0.25f * (1 + SOUND_ENERGY_SMOOTHED * 2);
			f_h = f_hs / 200 * audioV * 5 + f_hs * skaler * 2 * 0.25f * (1 + SOUND_ENERGY_SMOOTHED * 2);

			// Doubling after the formula doubles both the band term and the phase term.
			f_w *= 2;
			f_h *= 2;

			// The rotation angle is offset per dot by G_ID × 18 and turns further as SOUND_PUSHER
			// grows.
			rotateZ(frameCount * 0.001f + G_ID * 18 + SOUND_PUSHER * 0.05f);
			tint(color_r, color_g, color_b, sin(skaler * PI) * 125 / 1.5f + audioV / 5);

			// The orbit radius wobbles by up to ±100 with the phase, and grows with the band level
			// and the smoothed energy.
			float spread_audio_v = audioV * 0.0015f + 10 + sin(skaler * PI * 2 + audioV * 0.0025f) * 100;
			float spread = 500 + spread_audio_v + 500 * SOUND_ENERGY_SMOOTHED;

			// Orbit mode places the dot on a circle of radius spread, using the phase as the
			// angle.
			if (ROTATE_ELEMENTS) {
				image(LAYER, -(f_w / 2) + sin(skaler) * (spread + SOUND_PUSHER * 2 / 10), -(f_h / 2) + cos(skaler) * (spread + SOUND_PUSHER * 2 / 10), f_w, f_h);
			} else {
				// At lifetime 100 the dot restarts at the center with a new random direction; with
				// a silent band (audioV 0) the lifetime stops advancing.
				if (LIFETIME >= 100) {
					LIFETIME = 0;
					restartLife();
				} else {
					LIFETIME = LIFETIME + (0.1f + SOUND_PUSHER * 0.25f) * audioV / 30 / 8;
				}

				SPEED = (0.05f + SOUND_PUSHER / 2) * 3;

				cur_x = cur_x + vx * SPEED * 2 / 5;
				cur_y = cur_y + vy * SPEED * 2 / 5;

				// Extra fade by sin(LIFETIME/100 × π), so the dot is invisible at birth and at the
				// end of its life.
				tint(color_r, color_g, color_b, (sin(skaler * PI) * 125 / 1.5f + audioV / 5) * sin(LIFETIME / 100 * PI) * 2);
				image(LAYER, -(f_w / 2) + cur_x, -(f_h / 2) + cur_y, f_w, f_h);
			}

			popMatrix();

		}

		/**
		 * Gives the dot a new random direction within ±1 on each axis and puts it back at the
		 * center.
		 */
		public void restartLife() {
			vx = random(-1, 1);
			vy = random(-1, 1);
			cur_x = 0;
			cur_y = 0;

		}

	}

	/*
	 * LEVEL OF DETAIL
	 */

	int LIMIT_NUM = 50;
	/**
	 * The array is sized from the starting NUM_ELEMENTS of 50; update later picks sizes from 2 to
	 * 49, so indices stay inside the 2500 slots.
	 */
	int NUM_ELEMENTS = LIMIT_NUM;
	Boolean TWO_D = false;

	/**
	 * Slots are filled once in setup and then reassigned grid coordinates as the grid size
	 * changes.
	 */
	noireParticle[] PARTICLES_ARRAY;

	/**
	 * Shared slot cursor: setup relies on it starting at 0, and update and draw reset it before
	 * each pass.
	 */
	int COUNTER = 0;

	/**
	 * Grid of particles for the scene 1 views, with a grid size that changes every 20 frames.
	 */
	class noireScene {

		public void setup() {

			// One slot per cell of the largest grid, NUM_ELEMENTS × NUM_ELEMENTS.
			PARTICLES_ARRAY = new noireParticle[NUM_ELEMENTS * NUM_ELEMENTS];

			for (int i = 0; i < NUM_ELEMENTS; i++) {
				for (int j = 0; j < NUM_ELEMENTS; j++) {
					PARTICLES_ARRAY[COUNTER] = new noireParticle();
					PARTICLES_ARRAY[COUNTER].ID_X = i;
					PARTICLES_ARRAY[COUNTER].ID_Y = j;
					PARTICLES_ARRAY[COUNTER].COUNTER_ID = COUNTER;
					PARTICLES_ARRAY[COUNTER].setup();
					COUNTER++;
				}
			}
		}

		public void update() {

			// LIMIT_NUM only climbs back toward 50, one step every 10 frames, when it is below
			// that.
			if (frameCount % 10 == 1) {
				if (LIMIT_NUM < 50) {
					LIMIT_NUM++;
				}
			}

			// random(2, LIMIT_NUM) truncates to a size from 2 to 49 while LIMIT_NUM is 50.
			if (frameCount % 20 == 1) {
				NUM_ELEMENTS = (int) random(2, LIMIT_NUM);
			}

			// Slots are handed out in row order, so with NUM_ELEMENTS = 10 only slots 0–99 are
			// updated, and slot 23 gets ID_X 2 and ID_Y 3.
			COUNTER = 0;

			for (int i = 0; i < NUM_ELEMENTS; i++) {

				int last_i = 0;

				// At the first row and column the previous index clamps to 0, so edge particles
				// take themselves or row 0 as their neighbor.
				if (i > 0) {
					last_i = i - 1;
				}

				for (int j = 0; j < NUM_ELEMENTS; j++) {

					int last_j = 0;

					if (j > 0) {
						last_j = j - 1;
					}

					PARTICLES_ARRAY[COUNTER].ID_X = i;
					PARTICLES_ARRAY[COUNTER].ID_Y = j;
					PARTICLES_ARRAY[COUNTER].LAST_ID_X = last_i;
					PARTICLES_ARRAY[COUNTER].LAST_ID_Y = last_j;

					PARTICLES_ARRAY[COUNTER].update();

					COUNTER++;
				}
			}

		}

		/**
		 * Repeats update's coordinate assignment so drawing uses the same grid mapping for each
		 * slot.
		 */
		public void draw() {

			COUNTER = 0;

			for (int i = 0; i < NUM_ELEMENTS; i++) {

				int last_i = 0;

				if (i > 0) {
					last_i = i - 1;
				}

				for (int j = 0; j < NUM_ELEMENTS; j++) {

					int last_j = 0;

					if (j > 0) {
						last_j = j - 1;
					}

					PARTICLES_ARRAY[COUNTER].ID_X = i;
					PARTICLES_ARRAY[COUNTER].ID_Y = j;
					PARTICLES_ARRAY[COUNTER].LAST_ID_X = last_i;
					PARTICLES_ARRAY[COUNTER].LAST_ID_Y = last_j;

					PARTICLES_ARRAY[COUNTER].draw();

					COUNTER++;
				}
			}
		}

	}

	/**
	 * A particle of the scene 1 grid; its slot index stays fixed while its grid coordinates follow
	 * the current grid size.
	 */
	class noireParticle {

		public float ID_X = 0;
		public float ID_Y = 0;
		public float LAST_ID_X = 0;
		public float LAST_ID_Y = 0;

		public float x1, y1, z1;
		public float x2, y2, z2;
		public float sx, sy, sz;
		public float sxs, sys, szs = 0;
		public float sxs_t, sys_t, szs_t;
		public float sxs_f, sys_f, szs_f;

		public float WAVE_SPEED = 0.5f;
		public float RAD = 300;
		public float SOUND_RAD = 2000;
		public float FLUID_RAD = 100;
		/**
		 * Slot index assigned once in setup; it drives the spectrum bin, the time delay and the
		 * links to the previous slot.
		 */
		public float COUNTER_ID = 0;

		private float MAPPED_ID_X;
		private float MAPPED_ID_Y;
		private float MAPPED_LAST_ID_X;
		private float MAPPED_LAST_ID_Y;
		private int MAPPED_ID;

		private float PARTICLE_ENERGY;
		private float LIFETIME;

		/**
		 * Rolling history of spectrum values, newest last, read back with a delay that depends on
		 * the slot.
		 */
		ArrayList PARTICLE_ENERGY_OVER_TIME;

		int TIME_STREAM_LENGTH = 100;
		float PARTICLE_ENERGY_TIME;
		int TIME_ID = 0;

		int SOUND_ID;

		private float px, py, pz;

		/**
		 * Prefills 100 zero entries so the delayed read in updateSoundOverTime always finds an
		 * element.
		 */
		public void setup() {

			TIME_STREAM_LENGTH = 100;

			PARTICLE_ENERGY_OVER_TIME = new ArrayList();

			for (int i = 0; i < TIME_STREAM_LENGTH; i++) {
				myEnergy energy = new myEnergy();
				energy.SAVED_ENERGY = 0;
				PARTICLE_ENERGY_OVER_TIME.add(energy);
			}

		}

		public void updateSoundOverTime() {

			TIME_STREAM_LENGTH = 100;

			// Spreads slots across spectrum bins: with a 10 × 10 grid and 257 bins, slot 50 reads
			// bin 128; update only reaches slots below NUM_ELEMENTS², so the bin stays in range.
			MAPPED_ID = (int) map(COUNTER_ID, 0, NUM_ELEMENTS * NUM_ELEMENTS, 0, fft.specSize());
			TIME_ID = (int) COUNTER_ID;

			// The delay equals the slot index, clamped to 0–99.
			if (TIME_ID >= TIME_STREAM_LENGTH - 1) {
				TIME_ID = TIME_STREAM_LENGTH - 1;
			}
			if (TIME_ID < 0) {
				TIME_ID = 0;
			}

			myEnergy energy = new myEnergy();
			energy.SAVED_ENERGY = SPECTRUM_SMOOTHED[MAPPED_ID];
			// Adding one entry and removing one once the size passes 99 keeps the list at 100
			// entries.
			PARTICLE_ENERGY_OVER_TIME.add(energy);

			if (PARTICLE_ENERGY_OVER_TIME.size() > TIME_STREAM_LENGTH - 1) {
				PARTICLE_ENERGY_OVER_TIME.remove(0);
			}

			// Index 99 is the newest entry, so slot 0 sees this frame's value and slot 99 the
			// value from 99 updates ago.
			myEnergy NEW_SAVED_ENERGY = ((myEnergy) PARTICLE_ENERGY_OVER_TIME.get(TIME_STREAM_LENGTH - 1 - TIME_ID));

			PARTICLE_ENERGY_TIME = NEW_SAVED_ENERGY.SAVED_ENERGY;

		}

		public void update() {

			updateSoundOverTime();

			float rnd = 1;
			float audio_smoother = 1;
			float flow_speed = 0;

			// Bins above 255 read bin 255; dividing by 255 scales the energy down toward 0–1.
			if (MAPPED_ID <= 255) {
				PARTICLE_ENERGY = SPECTRUM_SMOOTHED[MAPPED_ID] / 255;
			} else {
				PARTICLE_ENERGY = SPECTRUM_SMOOTHED[255] / 255;
			}

			// The speed rises with SOUND_PUSHER; the organic view uses it to drive its height
			// waves.
			WAVE_SPEED = 0.005f + SOUND_PUSHER * 0.0025f * 2;

			// Grid coordinates become angles from 0 to 2π; with NUM_ELEMENTS = 10, ID_X 5 maps to
			// π.
			MAPPED_ID_X = map(ID_X, 0, NUM_ELEMENTS, 0, TWO_PI * rnd + flow_speed);
			MAPPED_ID_Y = map(ID_Y, 0, NUM_ELEMENTS, 0, TWO_PI * rnd + flow_speed);
			MAPPED_LAST_ID_X = map(LAST_ID_X, 0, NUM_ELEMENTS, 0, TWO_PI * audio_smoother + flow_speed);
			MAPPED_LAST_ID_Y = map(LAST_ID_Y, 0, NUM_ELEMENTS, 0, TWO_PI * audio_smoother + flow_speed);

			// Runs for every sub-scene; the organic and tube views overwrite x1, y1, z1 when they
			// draw unless the scene is frozen.
			updateStormView();

		}

		public void draw() {

			// Dissolve takes priority over the selected sub-scene.
			if (DISSOLVE) {

				renderDeformation();

			} else {

				if (SUB_SCENE == 0) {
					renderOrganicView();
				}

				if (SUB_SCENE == 1) {
					renderTubeView();
				}

				if (SUB_SCENE == 2) {
					renderStormView();
				}
			}

		}

		public void renderOrganicView() {

			float noireZ1, noireZ2;

			// Two slow oscillators shared by all particles in a frame set the base height of the
			// organic surface.
			float noireBaseZ1 = 4 + cos(frameCount * 0.015f * WAVE_SPEED * 0.5f) * 1;
			float noireBaseZ2 = cos(frameCount * 0.0075f * WAVE_SPEED) - cos(frameCount * 0.0075f * 2 * WAVE_SPEED) * 2;

			// Heights for this cell and its previous neighbor come from the product of their
			// normalized angles.
			noireZ1 = sin((MAPPED_ID_X / TWO_PI) * (MAPPED_ID_Y / TWO_PI)) * noireBaseZ1 + noireBaseZ2;
			noireZ2 = sin((MAPPED_LAST_ID_X / TWO_PI) * (MAPPED_LAST_ID_Y / TWO_PI)) * noireBaseZ1 + noireBaseZ2;

			float noireWorm1 = cos((MAPPED_ID_X / TWO_PI) * (MAPPED_ID_Y / TWO_PI)) * noireZ1;
			// Radii are scaled by 500 and truncated to int; worm2 belongs to the previous neighbor
			// and worm3 to this cell.
			int noireWorm2 = (int) (500 * cos((MAPPED_LAST_ID_X / TWO_PI) * (MAPPED_LAST_ID_Y / TWO_PI)) * noireZ2);
			int noireWorm3 = (int) (500 * noireWorm1);

			// FLUID_RAD grows with the raw sound energy, 25 per unit plus a base of 50.
			FLUID_RAD = 25 * SOUND_ENERGY + 50;

			// A frozen scene keeps the last computed positions.
			if (!FREEZE_SCENE) {

				sx = RAD * cos(ID_X) * sin(ID_Y);
				sy = RAD * sin(ID_X) * sin(ID_Y);
				sz = RAD * cos(ID_Y);
				sxs = (RAD + SOUND_RAD * PARTICLE_ENERGY) * cos(ID_X) * sin(ID_Y);
				sys = (RAD + SOUND_RAD * PARTICLE_ENERGY) * sin(ID_X) * sin(ID_Y);
				szs = (RAD + SOUND_RAD * PARTICLE_ENERGY) * cos(ID_Y);
				sxs_f = (FLUID_RAD + SOUND_RAD * PARTICLE_ENERGY) * cos(ID_X) * sin(ID_Y);
				sys_f = (FLUID_RAD + SOUND_RAD * PARTICLE_ENERGY) * sin(ID_X) * sin(ID_Y);
				szs_f = (FLUID_RAD + SOUND_RAD * PARTICLE_ENERGY) * cos(ID_Y);
				sxs_t += (sxs - sxs_t) / 3;
				sys_t += (sys - sys_t) / 3;
				szs_t += (szs - szs_t) / 3;

				// Spherical placement: the cell's angles set its direction and worm3 its radius;
				// x2..z2 do the same for the previous neighbor, so the line below joins the two.
				x1 = noireWorm3 * cos(MAPPED_ID_X) * sin(MAPPED_ID_Y) / 1;
				y1 = noireWorm3 * sin(MAPPED_ID_X) * sin(MAPPED_ID_Y) / 1;
				z1 = noireWorm3 * cos(MAPPED_ID_Y);

				x2 = noireWorm2 * cos(MAPPED_LAST_ID_X) * sin(MAPPED_LAST_ID_Y);
				y2 = noireWorm2 * sin(MAPPED_LAST_ID_X) * sin(MAPPED_LAST_ID_Y);
				z2 = noireWorm2 * cos(MAPPED_LAST_ID_Y);

			}

			// Brightness rises with band energy, while alpha falls with radius and with overall
			// smoothed energy.
			stroke(color_r + (255) * PARTICLE_ENERGY, color_g + (255) * PARTICLE_ENERGY, color_b + (255) * PARTICLE_ENERGY, (75 - (float) noireWorm3 / 20) * (PARTICLE_ENERGY * 3) - SOUND_ENERGY_SMOOTHED * 50);
			strokeWeight(1);

			// The surface is drawn at four times its computed coordinates.
			float vertexNoiseScale = 4;
			line(x1 * vertexNoiseScale, y1 * vertexNoiseScale, z1 * vertexNoiseScale, x2 * vertexNoiseScale, y2 * vertexNoiseScale, z2 * vertexNoiseScale);

			stroke(color_r + (255) * PARTICLE_ENERGY, color_g + (255) * PARTICLE_ENERGY, color_b + (255) * PARTICLE_ENERGY, (100 - (float) noireWorm3 / 40) * (0.25f + PARTICLE_ENERGY * 2));

			// Dot size grows with the delayed band value and is capped at 7.
			float vertexSize = 3 + PARTICLE_ENERGY_TIME / 100;
			if (vertexSize > 7) {
				vertexSize = 7;
			}
			strokeWeight(vertexSize);

			point(x1 * vertexNoiseScale, y1 * vertexNoiseScale, z1 * vertexNoiseScale);

			// Columns 1, 11, 21, … get an extra unscaled dot whose alpha pulses along the row over
			// time.
			if (ID_X % 10 == 1) {
				strokeWeight(ID_Y / NUM_ELEMENTS * 5);
				stroke(color_r, color_g, color_b, sin(ID_Y / NUM_ELEMENTS * PI + frameCount * 0.05f) * 200);

				point(x1, y1, z1);
			}

			stroke(color_r, color_g, color_b, 50 + PARTICLE_ENERGY * 25);
			strokeWeight(1);

			if (PARTICLE_ENERGY > 0.4f) {
				random(0, 100);
			}

			renderFrequencyLines();

		}

		/**
		 * Each call nudges the current position instead of recomputing it, so the shape changes
		 * over successive frames while dissolve is on.
		 */
		public void renderDeformation() {

			// Small targets near the origin whose size follows the smoothed energy; every particle
			// gets values from the same slot-based formula.
			float INWARD_DIRECTION_X = sin((COUNTER_ID / NUM_ELEMENTS) * TWO_PI * 0.025f) * SOUND_ENERGY_SMOOTHED;
			float INWARD_DIRECTION_Y = cos((COUNTER_ID / NUM_ELEMENTS) * TWO_PI * 0.025f) * SOUND_ENERGY_SMOOTHED;
			float INWARD_DIRECTION_Z = cos((COUNTER_ID / NUM_ELEMENTS) * TWO_PI * 0.025f) * SOUND_ENERGY_SMOOTHED;

			float deform_speed = 0.00001f;

			// The factor is about 1 − 0.00001 × x, so large coordinates are pulled in: x1 = 1000
			// becomes about 990 in one call.
			x1 = x1 * (1.0000001f + deform_speed * (INWARD_DIRECTION_X - x1));
			y1 = y1 * (1.0000001f + deform_speed * (INWARD_DIRECTION_Y - y1));
			z1 = z1 * (1.0000001f + deform_speed * (INWARD_DIRECTION_Z - z1));

			float vertexSize = 3 + PARTICLE_ENERGY * 3;

			if (vertexSize > 7) {
				vertexSize = 7;
			}

			strokeWeight(vertexSize);
			stroke(color_r + PARTICLE_ENERGY * 100, color_g + PARTICLE_ENERGY * 100, color_b + PARTICLE_ENERGY * 100, ((75 * (PARTICLE_ENERGY * 3) - SOUND_ENERGY_SMOOTHED * 50) / 2) + 150);

			float vertexNoiseScale = 2;
			point(x1 * vertexNoiseScale, y1 * vertexNoiseScale, z1 * vertexNoiseScale);

			// Slots 1–99 link to the previous slot; the link's alpha is c × 3, rising to 150 at
			// slot 50 and falling again.
			if (COUNTER_ID > 0 && COUNTER_ID < TIME_STREAM_LENGTH) {

				int c = (int) COUNTER_ID;

				// Slot 80 gives c = 20 and alpha 60, the same as slot 20.
				if (COUNTER_ID > TIME_STREAM_LENGTH / 2) {
					c = TIME_STREAM_LENGTH - (int) COUNTER_ID;
				}

				stroke(color_r / 2 + PARTICLE_ENERGY * 100, color_g / 2 + PARTICLE_ENERGY * 100, color_b / 2 + PARTICLE_ENERGY * 100, c * 3);
				strokeWeight(2);
				// Reads the previous slot's stored position, which was last written when that slot
				// was drawn.
				line(x1, y1, z1, PARTICLES_ARRAY[(int) COUNTER_ID - 1].x1, PARTICLES_ARRAY[(int) COUNTER_ID - 1].y1, PARTICLES_ARRAY[(int) COUNTER_ID - 1].z1);

				line(x1 * 2, y1 * 2, z1 * 2, x2 * 2, y2 * 2, z2 * 2);

			}

		}

		/**
		 * Arranges the particles as a spiral tube along z and lights one moving ring of it.
		 */
		public void renderTubeView() {

			// LIFETIME steps by 2 every 10 frames and wraps once it passes NUM_ELEMENTS, so only
			// even columns are ever highlighted.
			if (LIFETIME <= NUM_ELEMENTS) {
				if (frameCount % 10 == 1) {
					LIFETIME += 2;
				}

			} else {
				LIFETIME = 0;
			}

			float depthShift = 0;
			// With depth enabled, the tube is shifted back by half its length so it is centered on
			// z = 0.
			if (TWO_D == false) {
				depthShift = 0.5f;

			}

			rotateZ(0.03f);

			int ringSpacing = PApplet.parseInt((PApplet.parseInt(100 * PARTICLE_ENERGY) + PApplet.parseInt(100 * PARTICLE_ENERGY) + sin(PApplet.parseFloat(frameCount) * 0.0025f) * SOUND_PUSHER * 10) - SOUND_PUSHER * 10);
			// This assignment sets the spacing used below: 150, plus up to 50 from band energy,
			// plus SOUND_PUSHER.
			ringSpacing = 150 + PApplet.parseInt(50 * PARTICLE_ENERGY) + PApplet.parseInt(SOUND_PUSHER);

			// Slot k = i × N + j gives the angle (i + j/N) × 2π, the same as j/N × 2π, so each row
			// forms a ring of radius 400.
			float circleX = sin(COUNTER_ID / NUM_ELEMENTS * TWO_PI) * (COUNTER_ID * 0 + 100 + 100 + 200);
			float circleY = cos(COUNTER_ID / NUM_ELEMENTS * TWO_PI) * (COUNTER_ID * 0 + 100 + 100 + 200);
			// Ring i sits at (i + 1) × spacing and each point moves forward by spacing × j/N
			// around the ring, turning the rings into a spiral.
			float tubeZPosition = (ID_X + 1) * ringSpacing + ringSpacing * (ID_Y) / NUM_ELEMENTS - NUM_ELEMENTS * ringSpacing * 0.5f * depthShift;

			if (!FREEZE_SCENE) {

				x1 = circleX;
				y1 = circleY;
				z1 = tubeZPosition;

			}

			float tubeAlpha = (LIFETIME * 2 + 25) * (PARTICLE_ENERGY * 4);

			strokeWeight(1 + 100 / 50);
			stroke(color_r, color_g, color_b, tubeAlpha);

			// The column matching the current LIFETIME gets a bright, thick dot.
			if (round(ID_X) == round(LIFETIME)) {
				stroke(color_r + (255) * PARTICLE_ENERGY, color_g + (255) * PARTICLE_ENERGY, color_b + (255) * PARTICLE_ENERGY, (tubeAlpha * 3) + PARTICLE_ENERGY_TIME);
				strokeWeight(5);
			}

			point(x1, y1, z1);

			// Slot 0 has no previous slot to link to.
			if (COUNTER_ID > 0) {
				stroke(color_r + (255) * PARTICLE_ENERGY, color_g + (255) * PARTICLE_ENERGY, color_b + (255) * PARTICLE_ENERGY, tubeAlpha + PARTICLE_ENERGY_TIME);
				strokeWeight(1);
				line(x1, y1, z1, PARTICLES_ARRAY[(int) COUNTER_ID - 1].x1, PARTICLES_ARRAY[(int) COUNTER_ID - 1].y1, PARTICLES_ARRAY[(int) COUNTER_ID - 1].z1);
			}

			renderFrequencyLines();

		}

		/**
		 * Moves each particle forward in z by an amount driven by band and overall energy plus a
		 * random step of up to 100.
		 */
		public void updateStormView() {

			if (FREEZE_SCENE == false && DISSOLVE == false) {
				px = x1;
				py = y1;
				pz = z1;
				z1 = z1 + (PARTICLE_ENERGY * 100 + 100 * SOUND_ENERGY_SMOOTHED);
				z1 = z1 + random(0, 100);

				// Past z = 3000 a particle restarts at z = -2000 at a random x and y within ±5000.
				if (z1 > 3000) {
					z1 = -2000;
					x1 = random(-5000, 5000);
					y1 = random(-5000, 5000);

				}
			}

		}

		/**
		 * Draws each storm particle as a dot sized by band energy, capped at 7.
		 */
		public void renderStormView() {

			stroke(color_r, color_g, color_b, 255);

			float vertexSize = 2 + PARTICLE_ENERGY * 4;

			if (vertexSize > 7) {
				vertexSize = 7;
			}

			strokeWeight(vertexSize);

			point(x1, y1, z1);

			// Columns 1, 16, 31 and 46 also draw a streak from the particle out to ten times its
			// position.
			if (ID_X % 15 == 1) {

				strokeWeight(2);
				stroke(color_r, color_g, color_b, ((125 * (PARTICLE_ENERGY * 3) - SOUND_ENERGY_SMOOTHED * 50) / 2));
				line(x1, y1, z1, x1 * 10, y1 * 10, z1 * 10);
			}

			renderFrequencyLines();

		}

		/**
		 * Vertical bars on a fixed grid spaced by offset, mirrored across x, with height ±100
		 * times the band energy.
		 */
		public void renderFrequencyLines() {

			strokeWeight(PARTICLE_ENERGY + 1);
			stroke(color_r + (PARTICLE_ENERGY) * 100, color_g + (PARTICLE_ENERGY) * 100, color_b + (PARTICLE_ENERGY) * 100, ((75 * (PARTICLE_ENERGY * 3) - SOUND_ENERGY_SMOOTHED * 50) / 2));

			float sound_height = PARTICLE_ENERGY * 100;

			line(ID_X * offset * 2, -sound_height, ID_Y * offset, ID_X * offset * 2, sound_height, ID_Y * offset);
			line(-ID_X * offset * 2, -sound_height, ID_Y * offset, -ID_X * offset * 2, sound_height, ID_Y * offset);

		}

	}

	/**
	 * One cell of the 20 × 20 grid behind the scene 0 views; the render*View methods set its
	 * position, and draw renders it.
	 */
	class particle {

		float x, y, z;
		float nx, ny, nz;
		float dx, dy, dz;

		int ID_X, ID_Y;
		float phase_x, phase_y;
		int SOUND_ID;

		float PARTICLE_ENERGY;
		ArrayList PARTICLE_ENERGY_OVER_TIME;

		int TIME_CODE = 0;

		public void setup() {

			// Initial position on a grid spaced 2 × offset in x and z.
			this.x = ID_X * offset * 2;
			this.y = 0;
			this.z = ID_Y * offset * 2;

			PARTICLE_ENERGY = 0;
			PARTICLE_ENERGY_OVER_TIME = new ArrayList();

			// History length equals matrix, one entry per row of delay.
			for (int i = 0; i < matrix; i++) {
				myEnergy energy = new myEnergy();
				energy.SAVED_ENERGY = 0;
				PARTICLE_ENERGY_OVER_TIME.add(energy);
			}

			// Columns map onto bins 1 to 256: column 0 reads bin 1 and column 10 reads bin 128.
			SOUND_ID = (int) map(ID_X, 0, matrix, 1, 256);

			// Phases run from 0 toward π across columns and rows; the x-ray, globe and new views
			// use them as angles.
			phase_x = PApplet.parseFloat(this.ID_X) / PApplet.parseFloat(matrix) * PI;
			phase_y = PApplet.parseFloat(this.ID_Y) / PApplet.parseFloat(matrix) * PI;

		}

		public void update() {

			myEnergy energy = new myEnergy();
			energy.SAVED_ENERGY = SPECTRUM_SMOOTHED[this.SOUND_ID];
			PARTICLE_ENERGY_OVER_TIME.add(energy);

			// Add one and remove one once the size passes matrix − 1, so the list stays at 20
			// entries.
			if (PARTICLE_ENERGY_OVER_TIME.size() > matrix - 1) {
				PARTICLE_ENERGY_OVER_TIME.remove(0);
			}

			// Row 0 reads the newest entry (index 19) and row 19 the one from 19 updates ago, so a
			// band's energy travels down the rows as a wave.
			myEnergy NEW_SAVED_ENERGY = ((myEnergy) PARTICLE_ENERGY_OVER_TIME.get(matrix - this.ID_Y - 1));

			this.PARTICLE_ENERGY = NEW_SAVED_ENERGY.SAVED_ENERGY;

		}

		/**
		 * Pattern shared by the render*View methods: frozen positions stay put unless dissolving,
		 * and dissolve replaces the view's own placement.
		 */
		public void renderOldFlatView() {
			if (FREEZE_SCENE) {
				if (DISSOLVE) {
					renderDissolve();
				}
			} else {

				if (DISSOLVE) {

					renderDissolve();

				} else {

					x = ID_X * offset * 2;
					y = ID_Y * 25 + PARTICLE_ENERGY * 2;
					z = ID_Y * offset * 2 - 1750;

				}

			}

		}

		public void renderWaveView() {
			float f = 0.025f;
			float g = 10;
			// The local h shadows the applet's screen height h inside this method.
			float h = PARTICLE_ENERGY;

			if (FREEZE_SCENE) {
				if (DISSOLVE) {
					renderDissolve();
				}
			} else {
				if (DISSOLVE) {
					renderDissolve();
				} else {
					x = ID_X * offset * 2;

					// Two travelling sines with a phase step of 10 frames per grid cell; the first
					// pair scales with band energy, the second has a fixed amplitude of 150.
					y = -(sin((PApplet.parseFloat(frameCount) + ID_X * g) * f) * h + cos((PApplet.parseFloat(frameCount) + ID_Y * g) * f) * h);
					y = y + -(sin((PApplet.parseFloat(frameCount) + ID_X * g) * f) * 150 + sin((PApplet.parseFloat(frameCount) + ID_Y * g) * f) * 150);
					z = ID_Y * offset + (sin((PApplet.parseFloat(frameCount) + ID_X * g) * f) * 150 + cos((PApplet.parseFloat(frameCount) + ID_Y * g) * f) * 150);
				}

			}
		}

		public void renderXRayView() {
			if (FREEZE_SCENE) {
				if (DISSOLVE) {
					renderDissolve();
				}
			} else {

				strokeWeight(1);
				stroke(255, 255, 255);

				if (DISSOLVE) {
					renderDissolve();
				} else {

					if (true) {

						float noise_scaleX, noise_scaleY;

						noise_scaleX = 300 + (sin(PApplet.parseFloat(frameCount) * 0.01f + phase_x)) * 500;
						noise_scaleY = (sin(PApplet.parseFloat(frameCount) * 0.01f + phase_x) + sin(PApplet.parseFloat(frameCount) * 0.01f)) * 500;

						float radius;

						radius = noise_scaleX + (PARTICLE_ENERGY * 4);

						x = radius * cos(phase_x) * sin(phase_y);
						y = radius * sin(phase_x);
						z = noise_scaleY + 1500;

						// The final z stacks rows 500 apart, from -5000 for row 0 to 4500 for row
						// 19.
						z = ID_Y * 500 - (matrix / 2) * 500;

						// pp runs from 0 to 1.9 across the columns, so the 20 columns wrap twice
						// around a circle centered at (300, 300).
						float pp = (ID_X / PApplet.parseFloat(matrix) * 2);

						x = radius * sin(pp * TWO_PI) + 300;
						y = radius * cos(pp * TWO_PI) + 300;

					} else {
						float radius = 300 + sin(PApplet.parseFloat(frameCount) * 0.001f + phase_x) * 100;

						radius = radius + (PARTICLE_ENERGY * 4);

						int OBJECT_WIDTH = 500;

						z = ID_Y * OBJECT_WIDTH - (matrix / 2) * OBJECT_WIDTH;

						float pp = (ID_X / PApplet.parseFloat(matrix) + (PApplet.parseFloat(frameCount) + ID_X + ID_Y) * 0.001f);

						float RADIUS_MOD_X = 0;
						float RADIUS_MOD_Y = 0;

						x = radius * sin(pp * TWO_PI) + RADIUS_MOD_X + (radius) * cos(pp * TWO_PI * 2) + RADIUS_MOD_X;
						y = radius * cos(pp * TWO_PI) + RADIUS_MOD_Y;

					}
				}
			}
		}

		/**
		 * Places the grid on a sphere of radius about 1000 pushed 1500 along z, and blends y
		 * between two projections.
		 */
		public void renderGlobeView() {
			if (FREEZE_SCENE) {
				if (DISSOLVE) {
					renderDissolve();
				}
			} else {

				strokeWeight(1);
				stroke(255, 255, 255);

				float radius = 1000 + (PARTICLE_ENERGY * 2);

				float sx = radius * cos(phase_x) * sin(phase_y);

				float tx, ty;
				tx = radius * cos(phase_x) * sin(phase_y);
				ty = radius * sin(phase_x) * sin(phase_y);

				float uz;
				uz = radius * cos(phase_y) + 1000 + 500;

				float t = 0;

				// Phases are never negative, so t is clamped only at 1; cell (1, 1) in silence has
				// t ≈ 0.31, and most cells reach 1.
				t = phase_x + phase_y + SOUND_ENERGY_SMOOTHED * 4;

				if (t < 0) {
					t = 0;
				}

				if (t > 1) {
					t = 1;
				}

				if (DISSOLVE) {
					renderDissolve();
				} else {
					// tx equals sx, so x is sx; y moves from sx toward ty as t goes from 0 to 1.
					x = lerp(sx, tx, t);
					y = lerp(sx, ty, t);
					z = uz;
				}
			}
		}

		/**
		 * Each call pushes the position outward by 0.5% and back 2 units in z, so a held dissolve
		 * keeps expanding.
		 */
		public void renderDissolve() {

			x = x * 1.005f;
			y = y * 1.005f;
			z = z * 1.005f;

			z = z - 2;

			// The added term x²/1000 is never negative: x = 100 gives dx = 110 and x = -100 gives
			// dx = -90.
			dx = x + (x / 10) * (x / 100);
			dy = y + (y / 10) * (y / 100);
			dz = z + (z / 10) * (z / 100);
		}

		public void renderNewView() {

			if (FREEZE_SCENE) {
				if (DISSOLVE) {
					renderDissolve();
				}
			} else {

				strokeWeight(1);
				stroke(255, 255, 255);

				float r = 100 + PARTICLE_ENERGY * 2;
				float speed = 0.001f;

				// Ribbon speed rises slightly with smoothed energy above its base of 0.001 per
				// frame.
				speed = SOUND_ENERGY_SMOOTHED * 0.0001f + 0.001f;

				if (DISSOLVE) {
					renderDissolve();
				} else {
					z = ID_Y * 200;
					x = sin(PApplet.parseFloat(frameCount) * speed + phase_x) * (r + 200);
					y = cos(PApplet.parseFloat(frameCount) * speed + phase_x) * r * 2 * cos(PApplet.parseFloat(frameCount) * speed + phase_y + phase_x);
				}

			}
		}

		/**
		 * Flat grid at spacing 200 whose height is (100 + 4 × energy)/10.
		 */
		public void renderFlatView() {
			if (FREEZE_SCENE) {
				if (DISSOLVE) {
					renderDissolve();
				}
			} else {

				strokeWeight(1);
				stroke(255, 255, 255);

				// Local h again shadows the applet's screen height.
				float h = 100 + PARTICLE_ENERGY * 4;

				if (DISSOLVE) {
					renderDissolve();
				} else {
					z = ID_Y * 200;
					x = ID_X * 200;
					y = h / 10;
				}
			}
		}

		public void renderNewTubeView() {
			if (FREEZE_SCENE) {
				if (DISSOLVE) {
					renderDissolve();
				}
			} else {

				strokeWeight(1);
				stroke(255, 255, 255);

				float r = 300 + PARTICLE_ENERGY * 4;

				// Rows are stacked 500 apart along z, centered by subtracting half the grid
				// length.
				z = ID_Y * 500 - (matrix / 2) * 500;

				// Columns go once around a circle of radius 300 + 4 × energy.
				float pp = (ID_X / PApplet.parseFloat(matrix));

				float rx = 0;
				float ry = 0;

				if (DISSOLVE) {
					renderDissolve();
				} else {
					x = r * sin(pp * TWO_PI) + rx;
					y = r * cos(pp * TWO_PI) + ry;
				}
			}
		}

		public void drawTubeView() {

			point(x, y, z);

		}

		public void draw() {

			// Reference points on a flat 200-unit grid, raised by band energy; they keep their
			// last values while frozen.
			if (!FREEZE_SCENE) {
				nz = ID_Y * 200;
				nx = ID_X * 200;
				ny = (PARTICLE_ENERGY * 4 + 100) * 2;
			}

			updateColor();

			// The particle is drawn with y halved and mirrored across both axes, four points in
			// all.
			point(x, y / 2, z);
			point(-x, y / 2, z);
			point(x, -y / 2, z);
			point(-x, -y / 2, z);

			point(ID_X * offset * 2, 0, ID_Y * offset);
			point(-ID_X * offset * 2, 0, ID_Y * offset);

			// Only scene 0 draws the reference points; sub-scene 5 adds a pair at twice the
			// height.
			if (SCENE == 0) {
				if (SUB_SCENE == 5) {
					point(nx, ny * 2, nz);
					point(-nx, ny * 2, nz);
				}
				point(nx, ny, nz);
				point(-nx, ny, nz);
				point(nx, -ny, nz);
				point(-nx, -ny, nz);
			}

			// Dissolve copies are drawn slightly thicker as band energy grows.
			float vertexSize = 2 + (PARTICLE_ENERGY / 100 * 2);
			strokeWeight(vertexSize);

			// Exaggerated dissolve copies computed by renderDissolve, mirrored like the main
			// points.
			if (DISSOLVE) {
				point(dx, dy, dz);
				point(-dx, dy, dz);
				point(dx, -dy, dz);
				point(-dx, -dy, dz);
			}

			renderFrequency();

			strokeWeight(1);

		}

		public void renderFrequency() {
			// h is the raw sound energy × 20 clamped to 0–1; louder overall sound shortens the
			// bars, and SOUND_ENERGY = 0.025 halves them.
			float h = SOUND_ENERGY * 20;
			if (h < 0) {
				h = 0;
			}
			if (h > 1) {
				h = 1;
			}

			// The same value is used as half-height and as stroke alpha.
			float sound_height = PARTICLE_ENERGY * 10 * (1 - h);

			stroke(color_r + (PARTICLE_ENERGY) * 2, color_g + (PARTICLE_ENERGY) * 2, color_b + (PARTICLE_ENERGY) * 2, sound_height);

			float newStrokeWeight = 1 + (PARTICLE_ENERGY / 200);
			strokeWeight(newStrokeWeight);

			line(ID_X * offset * 2, -sound_height, ID_Y * offset, ID_X * offset * 2, sound_height, ID_Y * offset);
			line(-ID_X * offset * 2, -sound_height, ID_Y * offset, -ID_X * offset * 2, sound_height, ID_Y * offset);

		}

		/**
		 * Moves the mesh vertex to y = 100000, far from the rest; drawWaves skips the mesh for
		 * sub-scene 6, leaving the fixed reference points and bars.
		 */
		public void renderFrequencyView() {

			x = 0;
			y = 100000;
			z = 0;

		}

		/**
		 * Sets the stroke and fill for the particle's points and faces; stroke alpha is energy +
		 * 10 and fill alpha energy/4.
		 */
		public void updateColor() {

			float waveHeightFade = 1;

			// waveHeightFade is 1, so the fill alpha is energy/4 unchanged.
			stroke(color_r + (PARTICLE_ENERGY) * 2, color_g + (PARTICLE_ENERGY) * 2, color_b + (PARTICLE_ENERGY) * 2, PARTICLE_ENERGY + 10);

			float vertexSize = PARTICLE_ENERGY / 100 + 1;
			strokeWeight(vertexSize);

			// vertex color and alpha
			fill(color_r + (PARTICLE_ENERGY), color_g + (PARTICLE_ENERGY), color_b + (PARTICLE_ENERGY), PARTICLE_ENERGY / 4 * waveHeightFade);

		}

	}

	/*
	 * WAVE SCENE
	 */

	int matrix = 20;
	/**
	 * offset is the grid spacing used by the frequency bars and the initial grid; matrix gives 20
	 * × 20 = 400 particles.
	 */
	int offset = 150;
	Boolean PSYCHO_EFFECT = true;
	/**
	 * SCENE 0 uses the particle grid and SCENE 1 the noire grid; SUB_SCENE starts at the tube
	 * view.
	 */
	int SCENE = 0;
	int SUB_SCENE = 2;

	noireScene NOIRE_SCENE;

	/**
	 * Creates both particle systems and, each frame, routes update and draw to the one selected by
	 * SCENE.
	 */
	class sceneManager {

		public void setup() {

			// Particles are stored column-major: index i × matrix + j holds ID_X = i and ID_Y = j.
			PARTICLES = new particle[matrix * matrix];

			for (int i = 0; i < matrix; i++) {
				for (int j = 0; j < matrix; j++) {
					PARTICLES[i * matrix + j] = new particle();
					PARTICLES[i * matrix + j].ID_X = i;
					PARTICLES[i * matrix + j].ID_Y = j;
					PARTICLES[i * matrix + j].setup();
				}
			}

			NOIRE_SCENE = new noireScene();
			NOIRE_SCENE.setup();

		}

		/**
		 * Updates only the active scene, so the other keeps its last state until it is selected
		 * again.
		 */
		public void update() {
			if (SCENE == 0) {
				for (int i = 0; i < matrix; i++) {
					for (int j = 0; j < matrix; j++) {
						// The energy history advances before the position step so each view reads
						// this frame's delayed value.
						PARTICLES[i * matrix + j].update();

						if (SUB_SCENE == 0) {
							PARTICLES[i * matrix + j].renderWaveView();
						}

						if (SUB_SCENE == 1) {
							PARTICLES[i * matrix + j].renderFlatView();
						}

						if (SUB_SCENE == 2) {
							PARTICLES[i * matrix + j].renderNewTubeView();
						}

						if (SUB_SCENE == 3) {
							PARTICLES[i * matrix + j].renderXRayView();
						}

						if (SUB_SCENE == 4) {
							PARTICLES[i * matrix + j].renderGlobeView();
						}
						if (SUB_SCENE == 5) {
							PARTICLES[i * matrix + j].renderNewView();
						}
						if (SUB_SCENE == 6) {
							PARTICLES[i * matrix + j].renderFrequencyView();
						}

					}
				}
			}

			if (SCENE == 1) {
				NOIRE_SCENE.update();
			}

		}

		public void draw() {
			if (SCENE == 0) {
				drawWaves();
			}

			if (SCENE == 1) {
				NOIRE_SCENE.draw();
			}

			// Trails: a black rectangle at alpha 10 is drawn under the default camera each frame,
			// fading old frames by about 4%.
			if (CLEAR_BACKGROUND == false) {
				camera();
				fill(0, 0, 0, 10);
				noStroke();
				noLights();
				// The rectangle covers twenty times the screen so it fills the view even when the
				// camera has moved.
				rect(-w * 10, -h * 10, w * 20, h * 20);
				fill(0, 0, 0, 255);
				stroke(1);
			}

		}

		/**
		 * Draws the scene 0 mesh as filled quads and edge lines, mirrored across the axes, after
		 * pushing it back by half its depth.
		 */
		public void drawWaves() {
			pushMatrix();

			if (PSYCHO_EFFECT) {
				// Moves the grid back by matrix × offset / 2 = 1500 units, then shifts it by cam_x
				// and cam_y.
				translate(0, 0, -matrix * offset * 0.5f);
				translate(-cam_x, 0, -cam_y);
			} else {
				translate(-matrix * offset * 0, 0, -matrix * offset * 0.5f);
			}

			for (int i = 0; i < matrix; i++) {
				for (int j = 0; j < matrix; j++) {

					PARTICLES[i * matrix + j].draw();

					if (SUB_SCENE != 6) {

						if (DISSOLVE) {
							noFill();
						}

						// Each cell joins to its previous row and column; at the edges the
						// neighbor index clamps to 0.
						int last_i = 0;
						int last_j = 0;
						if (j > 0) {
							last_j = j - 1;
						}
						if (i > 0) {
							last_i = i - 1;
						}

						// a is this cell, b the previous column, c the diagonal and d the previous
						// row; together they close one quad.
						particle a = PARTICLES[i * matrix + j];
						particle b = PARTICLES[last_i * matrix + j];
						particle c = PARTICLES[last_i * matrix + last_j];
						particle d = PARTICLES[i * matrix + last_j];

						noStroke();
						// A five-vertex fan closes the quad; noStroke leaves only the fill that
						// updateColor set, and that fill is cleared in dissolve.
						beginShape(TRIANGLE_FAN);
						vertex(a.x, a.y, a.z);
						vertex(b.x, b.y, b.z);
						vertex(c.x, c.y, c.z);
						vertex(d.x, d.y, d.z);
						vertex(a.x, a.y, a.z);
						endShape();

						// Copy mirrored in x, the same mirroring particle.draw applies to the
						// points.
						beginShape(TRIANGLE_FAN);
						vertex(-a.x, a.y, a.z);
						vertex(-b.x, b.y, b.z);
						vertex(-c.x, c.y, c.z);
						vertex(-d.x, d.y, d.z);
						vertex(-a.x, a.y, a.z);
						endShape();

						// PSYCHO_EFFECT adds copies mirrored in y and in both axes.
						if (PSYCHO_EFFECT) {
							beginShape(TRIANGLE_FAN);
							vertex(-a.x, a.y, a.z);
							vertex(-b.x, b.y, b.z);
							vertex(-c.x, c.y, c.z);
							vertex(-d.x, d.y, d.z);
							vertex(-a.x, a.y, a.z);
							endShape();

							beginShape(TRIANGLE_FAN);
							vertex(a.x, -a.y, a.z);
							vertex(b.x, -b.y, b.z);
							vertex(c.x, -c.y, c.z);
							vertex(d.x, -d.y, d.z);
							vertex(a.x, -a.y, a.z);
							endShape();

							beginShape(TRIANGLE_FAN);
							vertex(-a.x, -a.y, a.z);
							vertex(-b.x, -b.y, b.z);
							vertex(-c.x, -c.y, c.z);
							vertex(-d.x, -d.y, d.z);
							vertex(-a.x, -a.y, a.z);
							endShape();
						}

						// Restores the stroke color after noStroke so the edge lines below are
						// visible.
						PARTICLES[i * matrix + j].updateColor();

						strokeWeight(1);
						noFill();

						// Two edges per cell, to the previous row and previous column, plus their
						// mirrored copies.
						line(PARTICLES[i * matrix + last_j].x, PARTICLES[i * matrix + last_j].y, PARTICLES[i * matrix + last_j].z, PARTICLES[i * matrix + j].x, PARTICLES[i * matrix + j].y, PARTICLES[i * matrix + j].z);
						line(PARTICLES[last_i * matrix + j].x, PARTICLES[last_i * matrix + j].y, PARTICLES[last_i * matrix + j].z, PARTICLES[i * matrix + j].x, PARTICLES[i * matrix + j].y, PARTICLES[i * matrix + j].z);

						line(-PARTICLES[i * matrix + last_j].x, PARTICLES[i * matrix + last_j].y, PARTICLES[i * matrix + last_j].z, -PARTICLES[i * matrix + j].x, PARTICLES[i * matrix + j].y, PARTICLES[i * matrix + j].z);
						line(-PARTICLES[last_i * matrix + j].x, PARTICLES[last_i * matrix + j].y, PARTICLES[last_i * matrix + j].z, -PARTICLES[i * matrix + j].x, PARTICLES[i * matrix + j].y, PARTICLES[i * matrix + j].z);

						if (PSYCHO_EFFECT) {
							line(-PARTICLES[i * matrix + last_j].x, PARTICLES[i * matrix + last_j].y, PARTICLES[i * matrix + last_j].z, -PARTICLES[i * matrix + j].x, PARTICLES[i * matrix + j].y, PARTICLES[i * matrix + j].z);
							line(-PARTICLES[last_i * matrix + j].x, PARTICLES[last_i * matrix + j].y, PARTICLES[last_i * matrix + j].z, -PARTICLES[i * matrix + j].x, PARTICLES[i * matrix + j].y, PARTICLES[i * matrix + j].z);

							line(PARTICLES[i * matrix + last_j].x, -PARTICLES[i * matrix + last_j].y, PARTICLES[i * matrix + last_j].z, PARTICLES[i * matrix + j].x, -PARTICLES[i * matrix + j].y, PARTICLES[i * matrix + j].z);
							line(PARTICLES[last_i * matrix + j].x, -PARTICLES[last_i * matrix + j].y, PARTICLES[last_i * matrix + j].z, PARTICLES[i * matrix + j].x, -PARTICLES[i * matrix + j].y, PARTICLES[i * matrix + j].z);

							line(-PARTICLES[i * matrix + last_j].x, -PARTICLES[i * matrix + last_j].y, PARTICLES[i * matrix + last_j].z, -PARTICLES[i * matrix + j].x, -PARTICLES[i * matrix + j].y, PARTICLES[i * matrix + j].z);
							line(-PARTICLES[last_i * matrix + j].x, -PARTICLES[last_i * matrix + j].y, PARTICLES[last_i * matrix + j].z, -PARTICLES[i * matrix + j].x, -PARTICLES[i * matrix + j].y, PARTICLES[i * matrix + j].z);
						}

					}
				}
			}

			popMatrix();
		}

	}

	/**
	 * Filled by sceneManager.setup; scene 0 reads and draws from it.
	 */
	particle[] PARTICLES;

	/*
	 * SOUND CONTROL METHODS ( LEVEL DETECTION, SMOOTHING, ETC )
	 */

	public float SMOOTHING_SPEED = 4;

	/**
	 * Input gain copied from the INPUT VOLUME slider; it multiplies both the level and each
	 * spectrum band.
	 */
	public float ENERGY = 2;
	public float STATIC_ENERGY = 3.5f;

	/**
	 * Both arrays have fft.specSize() entries and are replaced whenever soundEngine.setup runs.
	 */
	public float[] SPECTRUM;
	public float[] SPECTRUM_SMOOTHED;

	/**
	 * Smoothed loudness kept at or above 0; most scene sizes, alphas and speeds read it.
	 */
	public float SOUND_ENERGY_SMOOTHED = 0;
	public float SOUND_ENERGY = 0;
	/**
	 * Leaky accumulator of smoothed energy that speeds up the animation phases during loud
	 * passages.
	 */
	public float SOUND_PUSHER = 0;

	private FFT fft;

	/**
	 * Level history capped at w entries, one per frame.
	 */
	public ArrayList ENERGY_OVER_TIME;
	public ArrayList FREQUENCY_OVER_TIME;

	/**
	 * Opens the MP3 or the line-in, runs the FFT on it each frame, and publishes level and
	 * spectrum values in the applet fields.
	 */
	class soundEngine {

		private String SOUND_FILE = "data/MP3s/sound.mp3";
		/**
		 * Chooses the source on the next setupAudio; the GUI sets it before calling setup.
		 */
		public Boolean LINE_IN = false;
		private float MAPPED_SOUND_LEVEL = 0;

		private Minim minim;
		private AudioPlayer song;
		private AudioInput song_input;

		private float delta_energy;

		PApplet delegate;

		public void setup() {

			// Audio must open first, because the spectrum arrays are sized from the FFT it
			// creates.
			setupAudio();

			SPECTRUM_SMOOTHED = new float[fft.specSize()];
			SPECTRUM = new float[fft.specSize()];

			ENERGY_OVER_TIME = new ArrayList();
			FREQUENCY_OVER_TIME = new ArrayList();

		}

		public void draw() {

			// The FFT and the level both come from the mixed channel of the active source.
			if (LINE_IN) {
				fft.forward(song_input.mix);
				SOUND_ENERGY = song_input.mix.level();

			} else {
				fft.forward(song.mix);
				SOUND_ENERGY = song.mix.level();
			}

			// A raw level of 0–0.5 is mapped to 0.1–0.5 and then scaled by gain/8: level 0.25 with
			// gain 5 gives 0.1875, and silence still gives 0.0625.
			SOUND_ENERGY = map(SOUND_ENERGY, 0, 0.5f, 0.1f, 0.5f) * ENERGY / 8;

			// Rescales 0–0.7 to 0–1, so 0.1875 becomes about 0.268.
			MAPPED_SOUND_LEVEL = map(SOUND_ENERGY, 0, 0.7f, 0, 1);

			// Moves a quarter (1/SMOOTHING_SPEED) of the gap each frame: from 0 toward 0.268 the
			// first step is 0.067.
			this.delta_energy = MAPPED_SOUND_LEVEL - SOUND_ENERGY_SMOOTHED;
			SOUND_ENERGY_SMOOTHED += this.delta_energy / SMOOTHING_SPEED;

			// With a steady smoothed value s the pusher settles near 200 × s, so about 20 for s =
			// 0.1.
			SOUND_PUSHER += SOUND_ENERGY_SMOOTHED / 10;
			SOUND_PUSHER = SOUND_PUSHER * 0.9995f;

			if (SOUND_ENERGY_SMOOTHED < 0) {
				SOUND_ENERGY_SMOOTHED = 0;
			}

			myEnergy energy = new myEnergy();
			energy.SAVED_ENERGY = MAPPED_SOUND_LEVEL;
			ENERGY_OVER_TIME.add(energy);

			// Keeps one entry per screen column.
			if (ENERGY_OVER_TIME.size() > w) {
				ENERGY_OVER_TIME.remove(0);
			}

			for (int i = 0; i < fft.specSize(); i++) {
				// Each band is weighted by its index and the gain, and damped by (1 − level); band
				// value 2 at bin 10 with gain 5 and level 0.3 gives 70.
				SPECTRUM[i] = fft.getBand(i) * i * ENERGY * ((1 - MAPPED_SOUND_LEVEL) * 1);
				// Each bin moves a third of the way toward its new value per frame.
				SPECTRUM_SMOOTHED[i] += (SPECTRUM[i] - SPECTRUM_SMOOTHED[i]) / 3;
			}

		}

		public void setupAudio() {

			minim = null;
			// Any earlier player and line-in are closed, and the Minim and FFT dropped, before new
			// ones are built. fft is non-null again when this returns.
			fft = null;

			if (song != null) {
				song.pause();
				song.close();
				song = null;
			}

			if (song_input != null) {
				song_input.close();
				song_input = null;
			}

			// Minim is built on the sketch passed in as delegate, so delegate must be set first.
			this.minim = new Minim(this.delegate);

			if (this.LINE_IN) {
				// Stereo line-in with a 512-sample buffer.
				song_input = minim.getLineIn(Minim.STEREO, 512);
			} else {
				// The file starts playing as soon as it loads.
				song = minim.loadFile(this.SOUND_FILE, 512);
				song.play();
			}

			// The FFT takes its size and sample rate from the opened source, so fft.forward
			// accepts the source's 512-sample mix.
			if (this.LINE_IN) {
				fft = new FFT(song_input.bufferSize(), song_input.sampleRate());
			} else {
				fft = new FFT(song.bufferSize(), song.sampleRate());
			}
		}

		public void stop() {
			// always close Minim audio classes when you finish with them
			song_input.close();
			song.close();
			minim.stop();
		}

	}

	/**
	 * One stored energy sample in the rolling histories.
	 */
	class myEnergy {

		public float SAVED_ENERGY;
		public int TIMECODE;

	}

	/*
	 * 3D SUPPORT
	 */

	Boolean SIDE_BY_SIDE = false;
	/**
	 * Set from the 3D radio: RENDER_3D alone means red/blue, both flags mean side by side.
	 */
	Boolean RENDER_3D = false;
	/**
	 * Camera position set from OSC; the camera always looks at (±STEREO_VIEW_AMOUNT, 0, 0).
	 */
	float cameraX;
	float cameraY = 0;
	/**
	 * Camera distance along z; OSC camera_zoom sets it between 500 and 2000.
	 */
	float cameraZoom = 1500;

	/**
	 * Horizontal shift of the look-at point per eye, copied from the 3D AMOUNT slider.
	 */
	int STEREO_VIEW_AMOUNT = 40;

	/**
	 * Renders the scene once or twice per frame into OpenGL viewports, with camera and color-mask
	 * settings chosen by the 3D mode.
	 */
	class stereoView {

		PGraphicsOpenGL render_left;
		PGraphicsOpenGL render_right;
		PGraphicsOpenGL render_bgr;
		PGraphicsOpenGL pgl;
		PGraphicsOpenGL render_overlay;

		GL gl;
		GL BGR;
		GL left_eye;
		GL right_eye;
		GL OVERLAY_RENDER;

		public void draw() {

			// Red/blue mode draws the scene in white; GUI.draw later resets the accent color from
			// the sliders, so only the panels keep it.
			if (RENDER_3D && SIDE_BY_SIDE == false) {
				color_r = 255;
				color_g = 255;
				color_b = 255;
			}

			// Resets depth testing and the color mask before anything is drawn; particles are then
			// drawn without depth testing, so later geometry paints over earlier.
			render_bgr = (PGraphicsOpenGL) g; // get renderer
			BGR = render_bgr.beginGL();
			BGR.glDisable(GL.GL_DEPTH_TEST);
			BGR.glColorMask(true, true, true, true);
			render_bgr.endGL();

			// Advances sound and scene state once, before any view is drawn.
			updateContent();

			if (RENDER_3D == false) {

				render_left = (PGraphicsOpenGL) g; // get renderer
				left_eye = render_left.beginGL();
				left_eye.glDisable(GL.GL_DEPTH_TEST);
				// 100 + Y_OFFSET − 1 is 99 with the GUI shown and -1 when hidden.
				int offset = 100 + PApplet.parseInt(Y_OFFSET) - 1;

				// With the GUI shown the viewport starts at x = 198 and loses 99 rows at the top,
				// leaving room for the panels; hidden, it slightly overfills the screen.
				left_eye.glViewport(offset * 2, -offset * 0, w - offset * 2, h - offset);

				render_left.camera(cameraX, cameraY, cameraZoom, 0, 0, 0, 0.0f, 1.0f, 0.0f);
				drawContent();
				// The full-screen viewport is restored before the GUI is drawn.
				left_eye.glViewport(0, 0, w, h);
				render_left.endGL();

				// The default camera makes the GUI draw in screen coordinates.
				camera();

				GUIClass.draw();

				camera(cameraX, cameraY, cameraZoom, -STEREO_VIEW_AMOUNT, 0.0f, 0.0f, 0.0f, 1.0f, 0.0f);
			}

			if (RENDER_3D == true) {

				// Left half gets the camera aimed at -amount and right half at +amount, each a
				// full scene pass.
				if (SIDE_BY_SIDE) {

					render_left = (PGraphicsOpenGL) g; // get renderer
					left_eye = render_left.beginGL();
					left_eye.glDisable(GL.GL_DEPTH_TEST);
					// GL viewport origin is the bottom left, so (0, 0, w/2, h) is the left half.
					left_eye.glViewport(0, 0, w / 2, h);
					render_left.camera(cameraX, cameraY, cameraZoom, -STEREO_VIEW_AMOUNT, 0.0f, 0.0f, 0.0f, 1.0f, 0.0f);
					drawContent();

					render_left.endGL();

					camera();

					// The GUI is drawn after each eye, so it runs twice in this mode.
					GUIClass.draw();

					camera(cameraX, cameraY, cameraZoom, -STEREO_VIEW_AMOUNT, 0.0f, 0.0f, 0.0f, 1.0f, 0.0f);

					render_right = (PGraphicsOpenGL) g; // get renderer
					right_eye = render_right.beginGL();
					right_eye.glDisable(GL.GL_DEPTH_TEST);
					// The right eye uses the right half with the look-at point on the other side.
					right_eye.glViewport(w / 2, 0, w / 2, h);
					render_right.camera(cameraX, cameraY, cameraZoom, STEREO_VIEW_AMOUNT, 0.0f, 0.0f, 0.0f, 1.0f, 0.0f);
					drawContent();
					render_right.endGL();

					right_eye.glColorMask(true, true, true, true);
					left_eye.glColorMask(true, true, true, true);

					camera();

					GUIClass.draw();

					camera(cameraX, cameraY, cameraZoom, -STEREO_VIEW_AMOUNT, 0.0f, 0.0f, 0.0f, 1.0f, 0.0f);

				} else {

					// Both passes use the same GUI-dependent viewport as the mono mode.
					int offset = 100 + PApplet.parseInt(Y_OFFSET) - 1;

					render_right = (PGraphicsOpenGL) g; // get renderer
					right_eye = render_right.beginGL();
					right_eye.glDisable(GL.GL_DEPTH_TEST);
					// First pass writes only green and blue, with the camera aimed at +amount.
					right_eye.glColorMask(false, true, true, true);
					right_eye.glViewport(offset * 2, -offset * 0, w - offset * 2, h - offset);
					render_right.camera(cameraX, cameraY, cameraZoom, STEREO_VIEW_AMOUNT, 0.0f, 0.0f, 0.0f, 1.0f, 0.0f);
					drawContent();
					// Second pass writes only red, with the camera aimed at -amount, so red/blue
					// glasses show each eye its own image.
					right_eye.glColorMask(true, false, false, true);
					right_eye.glViewport(offset * 2, -offset * 0, w - offset * 2, h - offset);
					render_right.camera(cameraX, cameraY, cameraZoom, -STEREO_VIEW_AMOUNT, 0.0f, 0.0f, 0.0f, 1.0f, 0.0f);
					drawContent();
					// Full color writes are restored so the GUI and the next frame's clear are
					// unaffected.
					right_eye.glColorMask(true, true, true, true);
					right_eye.glViewport(0, 0, w, h);
					render_right.endGL();

					camera();

					GUIClass.draw();

					camera(cameraX, cameraY, cameraZoom, -STEREO_VIEW_AMOUNT, 0.0f, 0.0f, 0.0f, 1.0f, 0.0f);

				}
			}
		}

		/**
		 * Stereo rendering calls this hook once per frame before drawing any view.
		 */
		public void updateContent() {
			updateCalculations();
		}

	}

	/**
	 * Starts the sketch in present mode with a gray surround and no stop button.
	 */
	public static void main(String args[]) {
		PApplet.main(new String[] { "--present", "--bgcolor=#666666", "--hide-stop", "Floating" });
	}
}
