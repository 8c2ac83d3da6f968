/*
 * Resolves fourteen theme colours and publishes them through getters for other components. Three
 * sources feed them: the built-in hex defaults, resource colours read into systemColors at
 * construction, and a theme JSON read when a BundleReadySignal arrives. loadSettings picks the
 * path by the JSON's "version", writes each colour through setColor, then broadcasts
 * ThemeUpdatedSignal so listeners such as SafeMarginView reread the getters. Until that first load
 * every colour field is still 0.
 */
package com.renlevex.visiomoveessential.internal.components;

import android.content.Context;
import android.graphics.Color;

import androidx.core.content.ContextCompat;

import com.renlevex.abaf.api.Component;
import com.renlevex.abaf.api.SignalHandler;
import com.renlevex.abaf.runtime.VgAfComponent;
import com.renlevex.abaf.runtime.VgAfSignalHandler;
import com.renlevex.abaf.runtime.VgAfStateMachine;
import com.renlevex.visiomoveessential.R;
import com.renlevex.visiomoveessential.internal.signals.BundleReadySignal;
import com.renlevex.visiomoveessential.internal.signals.ThemeUpdatedSignal;
import com.renlevex.visiomoveessential.internal.utils.JsonUtils;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@Component
public class ThemeManager extends VgAfComponent {
	/**
	 * Colours are packed ARGB ints as returned by Color.parseColor; only setColor writes them.
	 */
	private int primaryColor;
	private int primaryDarkColor;
	private int primaryLightColor;
	private int accentColor;
	private int accentDarkColor;
	private int accentInverseColor;
	private int textPrimaryColor;
	private int textSecondaryColor;
	private int buttonEnabledColor;
	private int buttonEnabledInverseColor;
	private int buttonDisabledColor;
	private int buttonDisabledInverseColor;
	private int buildingPinForegroundColor;
	private int buildingPinBackgroundColor;
	public Context context;
	private HashMap<String, String> systemColors;
	/**
	 * Set only by a version 2 theme; it makes overrides start from the resource colours instead of
	 * the built-in defaults.
	 */
	private boolean useSystemAsDefault = false;


	public ThemeManager(VgAfStateMachine stateMachine, JSONObject jsonConfig) throws JSONException {
		super(stateMachine, jsonConfig);
		// Must be set before initSystemColors, which reads resource colours through it.
		this.context = mStateMachine.getContext();
		this.initSystemColors();
	}

	/**
	 * Its keys are the full list of colour names: applyThemeOverrides walks them, and systemColors
	 * and setColor use the same fourteen names.
	 */
	private static final Map<String, String> defaultColors;
	static {
		Map<String, String> aMap = new HashMap<>();
		aMap.put("colorPrimary", "#f3f3f3");
		aMap.put("colorPrimaryDark", "#aaaeb3");
		aMap.put("colorPrimaryLight", "#ffffff");
		aMap.put("colorAccent", "#0dc7e7");
		aMap.put("colorAccentDark", "#0096b5");
		aMap.put("colorAccentInverse", "#ffffff");
		aMap.put("textColorPrimary", "#3b3f43");
		aMap.put("textColorSecondary", "#aaaeb3");
		aMap.put("buttonColorEnabled", "#7e868e");
		aMap.put("buttonColorEnabledInverse", "#ffffff");
		aMap.put("buttonColorDisabled", "#d4d8db");
		aMap.put("buttonColorDisabledInverse", "#ffffff");
		aMap.put("buildingNormalPinForeground", "#aaaeb3");
		aMap.put("buildingNormalPinBackground", "#ffffff");

		defaultColors = Collections.unmodifiableMap(aMap);
	}

	// "system" takes the resource color, "#..." is parsed, "vg_..." falls back to the built-in default
	private int getColor(int aColor, String type, String jsonValue, int defaultVal){
		int finalColor = aColor;
		// The tests run in order on substrings, so a value holding both "system" and "#" takes the
		// system branch, and a value matching none, such as "red", keeps aColor. Example:
		// "#0dc7e7" parses to 0xFF0DC7E7, with full alpha added.
		if (jsonValue.contains("system")){
			if (systemColors.containsKey(type)) {
				finalColor = Color.parseColor(systemColors.get(type));
			}
		} else if(jsonValue.contains("#")){
			// Color.parseColor throws IllegalArgumentException on a malformed value; the caller
			// then keeps the color it had.
			finalColor = Color.parseColor(jsonValue);
		} else if (jsonValue.contains("vg_")) {
			// defaultVal is the built-in colour even when useSystemAsDefault made aColor a
			// resource colour.
			finalColor = defaultVal;
		}
		return finalColor;
	}

	private void setColor(String type, int aColor){
		// A key matching no case is ignored.
		switch (type) {
			case "colorPrimary":
				primaryColor = aColor;
				break;
			case "colorPrimaryDark":
				primaryDarkColor = aColor;
				break;
			case "colorPrimaryLight":
				primaryLightColor = aColor;
				break;
			case "colorAccent":
				accentColor = aColor;
				break;
			case "colorAccentDark":
				accentDarkColor = aColor;
				break;
			case "colorAccentInverse":
				accentInverseColor = aColor;
				break;
			case "textColorPrimary":
				textPrimaryColor = aColor;
				break;
			case "textColorSecondary":
				textSecondaryColor = aColor;
				break;
			case "buttonColorEnabled":
				buttonEnabledColor = aColor;
				break;
			case "buttonColorEnabledInverse":
				buttonEnabledInverseColor = aColor;
				break;
			case "buttonColorDisabled":
				buttonDisabledColor = aColor;
				break;
			case "buttonColorDisabledInverse":
				buttonDisabledInverseColor = aColor;
				break;
			case "buildingNormalPinForeground":
				buildingPinForegroundColor = aColor;
				break;
			case "buildingNormalPinBackground":
				buildingPinBackgroundColor = aColor;
				break;
		}
	}

	/**
	 * Every value must be a hex string Color.parseColor accepts; a bad one throws out of the loop
	 * with the entries already visited still set.
	 */
	private void applyColorMap(Map<String, String> aMap){
		for (Map.Entry<String, String> entry : aMap.entrySet()){
			setColor(entry.getKey(), Color.parseColor(entry.getValue()));
		}
	}

	/**
	 * Only the "light" entry under "themes" is read. When it is missing and useSystemAsDefault is
	 * false, the built-in defaults are applied; when it is missing and useSystemAsDefault is true,
	 * the resource colours applied just before by loadSettings stay.
	 */
	private void applyThemes(JSONObject jsonSettings){
		boolean overridesFound = false;
		// optJSONObject gives null when the key is absent or not an object.
		JSONObject themes = jsonSettings.optJSONObject("themes");
		if (themes != null) {
			JSONObject lightTheme = themes.optJSONObject("light");
			if (lightTheme != null) {
				overridesFound = true;
				this.applyThemeOverrides(lightTheme);
			}
		}
		if (!overridesFound && !useSystemAsDefault) {
			applyColorMap(defaultColors);
		}
	}

	private void applyThemeOverrides(JSONObject jsonSettings){
		// Each of the fourteen colours is set, starting from the built-in default or, with
		// useSystemAsDefault, the resource colour, then replaced by the JSON value when one is
		// present and valid.
		for (Map.Entry<String, String> entry : defaultColors.entrySet()){
			String colorType = entry.getKey();
			int defaultColor = Color.parseColor(entry.getValue());
			int finalColor = defaultColor;
			if (useSystemAsDefault) {
				// systemColors holds every default key, so this lookup finds a value.
				finalColor = Color.parseColor(systemColors.get(colorType));
			}
			if (jsonSettings != null) {
				if (jsonSettings.has(colorType)) {
					try {
						finalColor = getColor(finalColor, colorType, jsonSettings.getString(colorType), defaultColor);
					} catch (JSONException | IllegalArgumentException e) {
						e.printStackTrace();
					}
				}
			}
			setColor(colorType, finalColor);
		}
	}

	/**
	 * Example:
	 * {"version":2,"useSystemAsDefault":true,"themes":{"light":{"colorAccent":"#00ff00"}}} first
	 * applies all resource colours, then sets every colour to its resource value except accent,
	 * which becomes 0xFF00FF00.
	 */
	private void loadSettings(JSONObject jsonSettings){
		if (jsonSettings != null) {
			// optInt yields 0 for a missing version, so such files take the older layout where the
			// object itself holds the colour keys.
			int version = jsonSettings.optInt("version");
			if (version == 2){
				// A missing flag reads as false.
				this.useSystemAsDefault = jsonSettings.optBoolean("useSystemAsDefault");
				if (useSystemAsDefault) {
					this.applyColorMap(systemColors);
				}
				this.applyThemes(jsonSettings);
			} else {
				this.useSystemAsDefault = false;
				this.applyThemeOverrides(jsonSettings);
			}
		} else {
			// No settings at all means the built-in defaults.
			this.applyColorMap(defaultColors);
		}
		// Sent after each of the three paths, including null settings.
		mStateMachine.sendBroadcast(new ThemeUpdatedSignal());
	}

	// Resource colors as "#rrggbb" strings, with the alpha byte dropped
	private void initSystemColors(){
		systemColors = new HashMap<>();
		// Example: a resource colour 0xFF3B3F43 becomes "ff3b3f43" and then "#3b3f43", which
		// parses back as an opaque colour.
		systemColors.put("colorPrimary", "#" + Integer.toHexString(ContextCompat.getColor(context, R.color.vme_color_primary)).substring(2));
		systemColors.put("colorPrimaryDark", "#" + Integer.toHexString(ContextCompat.getColor(context, R.color.vme_color_primary_dark)).substring(2));
		systemColors.put("colorPrimaryLight", "#" + Integer.toHexString(ContextCompat.getColor(context, R.color.vme_color_primary_light)).substring(2));
		systemColors.put("colorAccent", "#" + Integer.toHexString(ContextCompat.getColor(context, R.color.vme_color_accent)).substring(2));
		systemColors.put("colorAccentDark", "#" + Integer.toHexString(ContextCompat.getColor(context, R.color.vme_color_accent_dark)).substring(2));
		systemColors.put("colorAccentInverse", "#" + Integer.toHexString(ContextCompat.getColor(context, R.color.vme_color_accent_inverse)).substring(2));
		systemColors.put("textColorPrimary", "#" + Integer.toHexString(ContextCompat.getColor(context, R.color.vme_text_color_primary)).substring(2));
		systemColors.put("textColorSecondary", "#" + Integer.toHexString(ContextCompat.getColor(context, R.color.vme_text_color_secondary)).substring(2));
		systemColors.put("buttonColorEnabled", "#" + Integer.toHexString(ContextCompat.getColor(context, R.color.vme_button_color_enabled)).substring(2));
		systemColors.put("buttonColorEnabledInverse", "#" + Integer.toHexString(ContextCompat.getColor(context, R.color.vme_button_color_enabled_inverse)).substring(2));
		systemColors.put("buttonColorDisabled", "#" + Integer.toHexString(ContextCompat.getColor(context, R.color.vme_button_color_disabled)).substring(2));
		systemColors.put("buttonColorDisabledInverse", "#" + Integer.toHexString(ContextCompat.getColor(context, R.color.vme_button_color_disabled_inverse)).substring(2));
		systemColors.put("buildingNormalPinForeground", "#" + Integer.toHexString(ContextCompat.getColor(context, R.color.vme_building_normal_pin_foreground_color)).substring(2));
		systemColors.put("buildingNormalPinBackground", "#" + Integer.toHexString(ContextCompat.getColor(context, R.color.vme_building_normal_pin_background_color)).substring(2));
	}

	/**
	 * Getters return 0 until loadSettings has run.
	 */
	public int getPrimaryColor(){ return primaryColor; }
	public int getPrimaryDarkColor(){ return primaryDarkColor; }
	public int getPrimaryLightColor(){ return primaryLightColor; }
	public int getAccentColor(){ return accentColor; }
	public int getAccentDarkColor(){ return accentDarkColor; }
	public int getAccentInverseColor(){ return accentInverseColor; }
	public int getTextPrimaryColor(){ return textPrimaryColor; }
	public int getTextSecondaryColor(){ return textSecondaryColor; }
	public int getButtonEnabledColor(){ return buttonEnabledColor; }
	public int getButtonDisabledColor(){ return buttonDisabledColor; }
	public int getButtonDisabledInverseColor(){ return buttonDisabledInverseColor; }
	public int getBuildingPinForegroundColor() {
		return buildingPinForegroundColor;
	}
	public int getBuildingPinBackgroundColor() {
		return buildingPinBackgroundColor;
	}
	// Colours named after their use: list rows and category tags, and the tints that replace the
	// red, green and blue parts of the location markers and the two parts of the place marker.
	public int getItemBackgroundColor(){ return primaryLightColor; }
	public int getDisabledItemBackgroundColor(){ return primaryColor; }
	public int getCategoryBackgroundColor(){ return primaryColor; }
	public int getBorderColor(){ return primaryDarkColor; }
	public int getThemeRed(){ return accentInverseColor; }
	public int getThemeGreen(){ return accentColor; }
	public int getThemeBlue(){ return accentDarkColor; }
	public int getMarkerPrimaryTint(){ return accentInverseColor; }
	public int getMarkerSecondaryTint(){ return accentColor; }

	@SignalHandler(signal = BundleReadySignal.class)
	public class ThemeSettingsHandler extends VgAfSignalHandler {
		@Override
		public void handleSignal(Object sig) {
			// The cast assumes only BundleReadySignal instances reach this handler, as the
			// annotation declares.
			this.applySettings((BundleReadySignal) sig);
		}

		public void applySettings(BundleReadySignal sig) {
			// The bundle's theme file is what JsonUtils turns into the settings object; a null
			// result leads to the built-in defaults.
			JSONObject settings = JsonUtils.readFile(sig.getBundle().getThemePath());
			// Loading ends with a ThemeUpdatedSignal, which SafeMarginView handles by repainting
			// its background.
			ThemeManager.this.loadSettings(settings);
		}
	}
}
