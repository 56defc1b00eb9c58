/*
 * Runs a camera screen that guides the user on foot to their parked car. It combines the phone's
 * position from GPS and network updates, the car's stored position and accuracy, and compass
 * sensor readings. From these it works out the distance and bearing to the car, writes them into a
 * status text, and passes them with the current azimuth to a DirectionOverlayView. onResume takes
 * a last known fix and starts either a pending command task or a car-info load task.
 * startCarFinder, when called, runs checks in a fixed order (auth, car position, car accuracy,
 * permission, providers, phone fix) before the first draw. onLocationChanged and onSensorChanged
 * keep the values current, while onPause and onStop stop sensors, location updates, polling and
 * tasks, and save any unfinished tracking id for the next resume.
 */
package com.tallenia.mms.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.hardware.GeomagneticField;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.content.PermissionChecker;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.Display;
import android.view.KeyEvent;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.tallenia.mms.R;
import com.tallenia.mms.net.DeviceInfo;
import com.tallenia.mms.net.RemoteHelper;
import com.tallenia.mms.util.AppUtils;
import com.tallenia.mms.util.SettingsStore;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * Registers itself as both the sensor listener and the location listener, so a single
 * unregisterListener(this) or removeUpdates(this) call detaches every registration made by this
 * activity.
 */
public class CarFinderCameraActivity extends BaseActivity
  implements SensorEventListener, LocationListener
{

  /** Whether to report distance in miles (true) or in kilometers (false). */
  private boolean useMiles;
  /**  Used to manage shared preferences for this application. */
  private SharedPreferences preferences;
  /** Listener that adjusts the app's orientation when the orientation of the device changes. */
  private OrientationEventListener orientationListener;
  /**
   * Set to the display rotation each time the orientation listener is enabled, to -1 in onCreate
   * and to 999 in onPause.
   */
  int lastRotation;

  /** Identifier for the command tracking information a future status query */
  private String trackingId;

  /** Indicates if location services are available on this phone. */
  private boolean locationEnabled;

  /** A layout object to contain the AR visual, hazard lights button, etc. */
  private LinearLayout contentLayout;

  /** Draws the AR visual */
  private com.tallenia.mms.camera.CameraPreviewView arrowView;

  /** Draws a map and compass. */
  private com.tallenia.mms.camera.DirectionOverlayView directionOverlay;

  /** Displays the distance between the phone and the car, plus other information. */
  private TextView statusText;

  /** Icon for the hazard lights button. */
  private ImageButton hazardButton;

  /** Shared state object that stores various session values. */
  AppBean appBean;

  /** Provides the phone's location updates. */
  private LocationManager locationManager;

  // Sensors
  private SensorManager sensorManager;
  /**
   * When true, onSensorChanged returns before the orientation-sensor branch, so the overlay keeps
   * its last heading; onResume sets it back to false.
   */
  private boolean compassPaused;

  /** Indicates if the app thinks the car's GPS location is known (true) or not. */
  private boolean hasCarLocation;
  /**
   * Car position in degrees, filled from AppUtils.getCarPosition in startCarFinder and read by
   * computeDistances and the bearing math in updateDistanceText.
   */
  private double carLatitude;
  private double carLongitude;

  /** The phone's current latitude. */
  private double phoneLatitude;
  /** The phone's current longitude. */
  private double phoneLongitude;
  /** the distance in meters between the phone and car */
  private float[] distanceResults;

  /** The phone's current location. */
  private Location phoneLocation;

  /** how far off the GPS est. of the car's location might be(in meters). */
  private double carAccuracy;
  /** The direction of the car from the phone. */
  private double bearingToCar;
  /** The direction the camera is pointing; tracks the compass. */
  private float azimuth;
  /** the distance (in meters) between the phone and car. */
  private float distanceToCar;
  /** A string containing the last time the car's location was updated. */
  private String updateTimeText;

  private boolean created = false;
  /**
   * Used to ignore network location updates if it's been less than 60 seconds since the last GPS
   * location update.
   */
  private long lastGpsTime = 0;
  /** Task that loads the car's information. */
  private CarInfoLoadTask carLocationTask = null;
  /** Progress dialog shown while a command is running. */
  public ProgressDialog waitDialog = null;
  /** Runnable posted on refreshHandler for the status polling. */
  private Runnable refreshRunnable = null;
  /** Handler on which the status polling runs. */
  private Handler refreshHandler = null;
  /** Background status polling task. */
  private RemoteStatusTask pollingTask = null;

  // + Data used to compute the AR heading
  /** Used by the compass */
  private float[] rotationMatrix = new float[16];
  /** Used by the compass */
  private float[] remappedMatrix = new float[16];
  /** Used by the compass */
  private float[] inclinationMatrix = new float[16];
  /** Used by the compass */
  private float[] orientationAngles = new float[3];
  /** Used by the compass */
  private float[] geomagneticValues = new float[3];
  /** Used by the compass */
  private float[] accelerometerValues = new float[3];
  // - Data used to compute the AR heading

  TelephonyManager telephonyManager = null;

  /**
   * Four slots passed to the status, command and car-info tasks and to
   * RemoteHelper.collectSignalInfo; onResume replaces the array with the application's own array
   * when signal logging is enabled.
   */
  int[] signalLevels = new int[4];
  /**
   * Task that resumes a pending command when onResume finds a saved tracking id; onPause cancels
   * it or saves its state so it can be resumed later.
   */
  RemoteCommandTask trackingTask = null;

  /**
   * Results from the car-info and command tasks come back through this handler and are dispatched
   * by CarFinderMessageHandler on the thread that created the activity.
   */
  Handler resultHandler = new Handler(new CarFinderMessageHandler(this));

  /**
   * Registered for signal-strength events in onResume and set to LISTEN_NONE in onPause, but only
   * when signal logging is enabled.
   */
  private PhoneStateListener phoneStateWatcher = new CarFinderSignalStrengthListener(this);

  /**
   * Converts meters to miles.
   *
   * @param distance the distance in meters
   * @return From distance, the distance in miles rounded to one decimal.
   */
  private static float metersToMiles(float distance)
  {
    // Divides by 1609 meters per mile; for example 2000 m gives 1.243 miles, which the last line
    // rounds to 1.2.
    float miles = distance / 1609.0f;
    // Building the BigDecimal from the float's decimal text makes rounding act on digits such as
    // "1.25" (giving 1.3) rather than on the float's binary expansion.
    BigDecimal bd = new BigDecimal(String.valueOf(miles));
    // The cutoff is tested on the unrounded value, so 155 m (0.0963 miles) returns 0.0 even though
    // half-up rounding would give 0.1.
    if (miles < 0.1f)
    {
      return 0.0f;
    }
    return bd.setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
  }

  /**
   * Signal info is collected only when signal checking is enabled; the logout always runs.
   */
  static void logout(CarFinderCameraActivity activity, boolean exitOnFinish)
  {
    // Signal data is gathered only when the signal log setting is on, and the auth request then
    // starts in every case, with exitOnFinish passed straight through.
    if (AppUtils.isSignalLogEnabled(activity.getApplicationContext()))
    {
      RemoteHelper.collectSignalInfo(activity, activity.signalLevels);
    }
    RemoteHelper.startAuthRequest(activity, exitOnFinish);
  }

  private void showError(String message)
  {
    TextView errorText = (TextView) this.findViewById(R.id.cfd_text_error);
    // A null or empty message hides the error text and leaves the status text as it is; callers
    // pass null to clear an earlier error.
    if (TextUtils.isEmpty(message))
    {
      errorText.setVisibility(View.INVISIBLE);
    }
    else
    {
      // The message is framed by a line separator on each side; showing it also hides the status
      // text, so only one of the two is visible.
      StringBuffer buf = new StringBuffer();
      buf.append(System.getProperty("line.separator"));
      buf.append(message);
      buf.append(System.getProperty("line.separator"));

      errorText.setText(buf.toString());
      errorText.setVisibility(View.VISIBLE);
      this.statusText.setVisibility(View.INVISIBLE);
    }
  }
  /**
   * Calculates the bearing from the phone to the car and updates the status text.
   *
   * If car location(latitude, longitude) is invalid, the compass display is cleared.
   *
   * @param results the results of computeDistances(), in meters
   */
  private void updateDistanceText(float[] results)
  {
    // Stays empty when the rounded distance is negative, which makes the distance and accuracy
    // lines below print "---".
    String distanceStr = "";
    // Without a car position the overlay is cleared and the method returns before the status text
    // is touched, so an earlier status stays on screen.
    if (!hasCarLocation)
    {
      // if car location is invalid, remove the map+compass overlay
      directionOverlay.reset();
      return;
    }
    else
    {
      // + Latitudes
      // Both branches give the colatitude: 90 - latitude
      double wphoneLat = this.phoneLatitude;
      // Converts latitude to colatitude (angle from the north pole) and then to radians; for
      // example 35 becomes 55 degrees and -35 becomes 125 degrees.
      if (this.phoneLatitude >= 0)
      {
        wphoneLat = 90 - this.phoneLatitude;
      }
      else if (this.phoneLatitude < 0)
      {
        wphoneLat = (-1 * this.phoneLatitude) + 90;
      }
      wphoneLat = Math.PI * wphoneLat / 180;

      double wcarLat = this.carLatitude;
      if (this.carLatitude >= 0)
      {
        wcarLat = 90 - this.carLatitude;
      }
      else if (this.carLatitude < 0)
      {
        wcarLat = (-1 * this.carLatitude) + 90;
      }
      wcarLat = Math.PI * wcarLat / 180;
      // - Latitudes

      // + Longitudes
      double longDiff = this.phoneLongitude - this.carLongitude;
      boolean yLonDirection = false;
      // yLonDirection is true when the car lies west of the phone on the shorter way round.
      // Examples: a difference of -1 (car 1 degree east) gives false, +1 gives true, and -358
      // (across the antimeridian) gives true.
      if (longDiff < 0)
      {
        if (longDiff > -180.0)
        {
          yLonDirection = false;
        }
        else
        {
          yLonDirection = true;
        }
      }
      else
      {
        if (longDiff < 180.0)
        {
          yLonDirection = true;
        }
        else
        {
          yLonDirection = false;
        }
      }
      // Differences over 180 are negated; this does not change the result because only the cosine
      // of longDiff is used. For example, phone 179 and car -179 give 358, negated to -358, whose
      // cosine equals that of 2 degrees.
      if (longDiff > 180)
      {
        longDiff = -1 * longDiff;
      }
      longDiff = Math.PI * longDiff / 180;
      // - Longitudes

      // + Spherical Law of Cosines
      // Compute spherical angle at car (radians)
      double spherAngle;
      // Central angle between the two points by the spherical law of cosines on colatitudes; phone
      // and car both on the equator at longitudes 0 and 1 give acos(cos 1 degree) = 1 degree.
      spherAngle = Math.acos(Math.cos(wcarLat) * Math.cos(wphoneLat) + Math.sin(wcarLat) * Math.sin(wphoneLat) * Math.cos(longDiff));

      // + Initial horizontal compass, in degrees
      double bearing = Math.acos((Math.cos(wcarLat) - Math.cos(spherAngle)
                             * Math.cos(wphoneLat))
                            / (Math.sin(wphoneLat) * Math.sin(spherAngle)));
      bearing = (180 * bearing) / Math.PI;
      // Flips west-lying cars into the 180 to 360 range; a car 1 degree west of the phone on the
      // equator gets 360 - 90 = 270.
      if (yLonDirection == true)
      {
        bearing = 360 - bearing;
      }
      // Kept in a field so onSensorChanged can redraw the overlay with a fresh azimuth without
      // recomputing the bearing.
      bearingToCar = bearing;
      // - Initial horizontal compass
      // - Spherical Law of Cosines

      // If we're using miles, the distance is converted to miles or feet. Otherwise, we use
      // meters or kilometers.
      StringBuffer s = new StringBuffer();
      // Adding 0.99 before truncating rounds up any fraction of 0.01 or more; 14.2 m becomes 15
      // and so shows as a distance, while 14.005 m becomes 14 and shows as "around here".
      int matchDistance = (int) (results[0] + 0.99f);
      String text = "";
      // The overlay is given this rounded whole-meter value, not the raw result.
      distanceToCar = matchDistance;

      // Metric bands: under 15 m shows the "around here" text, under 1000 m shows whole meters,
      // under 1,000,000 m shows kilometers, and anything larger shows the "over" text.
      if (useMiles == false)
      {
        if (matchDistance < 0)
        {
          text = "";
        }
        else if (matchDistance < 15)
        {
          text += this.getString(R.string.text_remain) + this.getString(R.string.text_around_here_m);
        }
        else if (matchDistance < 1000000)
        {
          if (matchDistance < 1000)
          {
            int distI = matchDistance;
            Resources resources = this.getResources();
            String distText = resources.getString(R.string.remain_value_meter, distI);
            text += this.getString(R.string.text_remain) + distText;
          }
          else
          {
            String distText;
            // Kilometers are floored to one decimal, not rounded; 1580 m gives 1.58, shown as 1.5,
            // and 999,999 m gives 999.9.
            float distD = (float)matchDistance / 1e3F;
            BigDecimal kmDecimal = new BigDecimal(String.valueOf(distD));
            distD = kmDecimal.setScale(1, BigDecimal.ROUND_FLOOR).floatValue();
            Resources resources = this.getResources();
            distText = resources.getString(R.string.remain_value_killometer, distD);
            text += this.getString(R.string.text_remain) + distText;
          }
        }
        else if (matchDistance >= 1000000)
        {
          text += this.getString(R.string.text_remain) + this.getString(R.string.text_over_killometer);
        }
      }
      else
      {
        // Imperial bands mirror the metric ones; between 15 m and 1,000,000 m the value is shown
        // in miles, or in feet when it is below 0.1 mile.
        if (matchDistance < 0)
        {
          text = "";
        }
        else if (matchDistance < 15)
        {
          text += this.getString(R.string.text_remain) + this.getString(R.string.text_around_here_f);
        }
        else if (matchDistance >= 1000000)
        {
          text += this.getString(R.string.text_remain) + this.getString(R.string.text_over_mile);
        }
        else
        {
          float distF;
          // For example 161 m gives 0.10006 miles, which rounds to 0.1 and is shown in miles; 160
          // m gives 0.0994, which metersToMiles returns as 0, so it falls through to feet.
          distF = metersToMiles((float)matchDistance);
          if (distF >= 0.1)
          {
            String distText;
            Resources resources = this.getResources();
            distText = resources.getString(R.string.remain_value_mile, distF);;
            text += this.getString(R.string.text_remain) + distText;
          }
          else
          {
            // Converts with 3.2808 feet per meter and rounds up; 100 m gives 328.08, shown as 329
            // feet.
            distF = 3.2808F * (float)matchDistance;
            int distI = (int)Math.ceil((double)distF);
            String distText;
            Resources resources = this.getResources();
            distText = resources.getString(R.string.remain_value_feet, distI);

            text += this.getString(R.string.text_remain) + distText;
          }
        }
      }

      distanceStr = s.append(text).toString();
    }
    // Looked up again if the field is null, because this method can run from sensor and location
    // callbacks.
    if (statusText == null)
    {
      statusText = (TextView) this.findViewById(R.id.cfd_car_text_status);
    }
    if (statusText.getVisibility() == View.INVISIBLE)
    {
      statusText.setVisibility(View.VISIBLE);
    }

    // The status has four lines: the warning text, the last update time, the remaining distance
    // and the car position accuracy.
    StringBuffer remainText = new StringBuffer(this.getString(R.string.cfd_text_warning));
    remainText.append(System.getProperty("line.separator"));

    // A dash stands in for the time when startCarFinder could not produce an update time text.
    if (TextUtils.isEmpty(this.updateTimeText) || !hasCarLocation)
    {
      remainText.append(this.getString(R.string.cfd_text_update));
      remainText.append("-");
    }
    else
    {
      remainText.append(this.getString(R.string.cfd_text_update));

      remainText.append(updateTimeText);
    }
    remainText.append(System.getProperty("line.separator"));
    // The metric and imperial branches print the same "---" placeholder when no distance text was
    // built.
    if (!TextUtils.isEmpty(distanceStr))
    {
      remainText.append(distanceStr);
    }
    else
    {
      if (!useMiles)
      {
        remainText.append(this.getString(R.string.text_remain)
                          + "---");
      }
      else
      {
        remainText.append(this.getString(R.string.text_remain)
                          + "---");
      }
    }
    remainText.append(System.getProperty("line.separator"));
    remainText.append(this.getString(R.string.cfd_text_accuracy));
    String accuracyText = "";
    if (useMiles == false)
    {
      // In meters the car accuracy is floored to a whole number; it is shown only when a phone fix
      // exists and a distance line was built.
      if (this.phoneLocation == null || TextUtils.isEmpty(distanceStr))
      {
        accuracyText = "---";
      }
      else
      {
        int accuracy = (int) Math.floor(this.carAccuracy);
        Resources resources = getResources();
        accuracyText = resources.getString(R.string.remain_value_meter, accuracy);
      }
    }
    else
    {
      if (this.phoneLocation == null || TextUtils.isEmpty(distanceStr))
      {
        accuracyText = "---";
      }
      else
      {

        // In imperial units, accuracy under 0.1 mile falls back to floored feet; for example 20 m
        // gives 0.0124 miles, which becomes 0, so 65.6 feet is shown as 65.
        float accuracy = metersToMiles((float) carAccuracy);
        Resources resources;
        if (accuracy < 0.1f)
        {
          accuracy = 3.2808f * (float) this.carAccuracy;
          int accuracyInt = (int) Math.floor(accuracy);
          resources = getResources();
          accuracyText = resources.getString(R.string.remain_value_feet, accuracyInt);
        }
        else
        {
          resources = getResources();
          accuracyText = resources.getString(R.string.remain_value_mile, accuracy);
        }
      }
    }

    remainText.append(accuracyText);

    statusText.setText(remainText.toString());

      // Builds a summary of both positions, their accuracies, the bearing and the distance.
      // phoneLocation.getAccuracy() is read here, so both callers set phoneLocation before calling
      // this method.
      StringBuffer s = new StringBuffer();

      s
      .append(String.format("Car[%f,%f",
          carLatitude,
          carLongitude));
      s
      .append(String.format(" acc:"+this.carAccuracy+"], "));
      s
      .append(String.format("Phone[%f,%f",
          phoneLatitude,
          phoneLongitude));
      s
      .append(String.format(" acc:"+ this.phoneLocation.getAccuracy() +"], "));

      s.append(String.format("headingUp["+ bearingToCar +"], "));
      s.append(String.format("D["+ this.distanceToCar +"], "));
    AppUtils.logDebug();

    // The overlay receives the bearing just computed together with the azimuth last stored by
    // onSensorChanged.
    directionOverlay.updateDirection(bearingToCar, azimuth, distanceToCar);
  }

  /**
   * Creates a location manager for the app, if one doesn't already exist.
   */
  private void initLocationManager()
  {
    // Lazily creates the manager; removeLocationUpdates sets it back to null, so it can be
    // recreated many times over the activity's life.
    if (locationManager == null)
    {
      locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
    }
  }

  /**
   * Computes the distance between the phone and the car.
   *
   * @return the results of Location.distanceBetween(), in meters.
   */
  private float[] computeDistances()
  {
    // Location.distanceBetween fills index 0 with the distance in meters and indexes 1 and 2 with
    // the initial and final bearings; only index 0 is read by updateDistanceText.
    float[] results = {0.0f, 0.0f, 0.0f};
    Location.distanceBetween(phoneLatitude, phoneLongitude, carLatitude, carLongitude, results);
    return results;
  }

  /**
   * Unregisters all active sensors.
   */
  private void unregisterSensors()
  {
    if (sensorManager != null)
    {
      sensorManager.unregisterListener(this);
    }

  }

  /**
   * Binds this object to LocationManager listeners that periodically provide updated location
   * information from the GPS and network providers.
   */
  @SuppressLint("MissingPermission")
  private void requestLocationUpdates()
  {
    // Without fine location permission no updates are requested and the method returns quietly;
    // startCarFinder checks coarse permission separately later on.
    int fineLocationPermissionCheck = PermissionChecker.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);
    if (fineLocationPermissionCheck != PackageManager.PERMISSION_GRANTED) {

      AppUtils.logDebug();
      return;
    }
    if (locationManager != null){
        // GPS is asked for fixes at most every 3 seconds and network at most every second, both
        // with no minimum distance; onLocationChanged then filters network fixes against recent
        // GPS ones.
        locationManager.requestLocationUpdates( LocationManager.GPS_PROVIDER, 3000, (float)0, this );
        locationManager.requestLocationUpdates( LocationManager.NETWORK_PROVIDER, 1000, (float)0, this );
    }

  }

  /**
   * Stops location updates by removing LocationManager listeners.
   */
  private void removeLocationUpdates()
  {
    if (locationManager != null)
    {
      // A single removeUpdates(this) call detaches both the GPS and the network registrations.
      locationManager.removeUpdates(this);
    }
    // Setting the field to null is what makes onResume recreate the manager and request updates
    // again.
    locationManager = null;
  }

  /**
   * Adds the AR visual to the layout and sets the hazard button's background for the current
   * rotation.
   */
  final void setupHazardButton()
  {
      // Clears the layout and re-adds the same CameraPreviewView, which is created only once and
      // then reused on later calls.
      contentLayout.removeAllViewsInLayout();
      if (arrowView == null)
      {
        arrowView = new com.tallenia.mms.camera.CameraPreviewView(this);
      }
      if (DeviceInfo.getApiLevel() >= Build.VERSION_CODES.FROYO)
      {
          Display display = getWindowManager().getDefaultDisplay();
          // At ROTATION_0 the vertical hazard drawable is used; every other rotation uses the
          // horizontal one.
          if (display.getRotation() == Surface.ROTATION_0)
          {
            hazardButton.setBackgroundResource(R.drawable.btn_hazard_verticle_jp);
          }
          else
          {
            hazardButton.setBackgroundResource(R.drawable.btn_hazard_horizontal_jp);
          }
      }
      contentLayout.addView(arrowView);
    }


  /**
   * Starts tracking the car's location, shows AR visual, etc.
   */
  public final void startCarFinder()
  {
    SharedPreferences sharedPrefs = getSharedPreferences(this.getString(R.string.preference_name), MODE_PRIVATE);
    // Status polling is started only for a positive interval other than 3600; the runnable and
    // handler are kept so onPause can remove the pending countdown.
    int interval = RemoteHelper.getPollInterval(this.getApplicationContext());

    if (interval != 3600 && interval > 0)
    {
      refreshHandler = new Handler();
      this.pollingTask = new RemoteStatusTask(this, 6, true, null, signalLevels);
      refreshRunnable = RemoteHelper.startCountdown(interval, refreshHandler, this, this.pollingTask);
    }


    // Without the auth flag, the screen shows the camera and hazard layout with an error message
    // and stops location updates, and the sensors are never registered.
    boolean isAuth = sharedPrefs.getBoolean(this.getString(R.string.prefs_hasAuthCarLoc), false);
    if (isAuth == false)
    {
        this.setupHazardButton();
        if (this.orientationListener != null)
        {
          this.orientationListener.enable();
          lastRotation = this.getWindowManager().getDefaultDisplay().getRotation();
        }

        phoneLocation = null;
        showError(this.getString(R.string.cfd_msg_noauth));
        if (directionOverlay != null)
        {
          directionOverlay.reset();
        }

        hazardButton.setVisibility(View.INVISIBLE);
        this.removeLocationUpdates();
      return;
    }

    try
    {
      // All three sensors feed onSensorChanged at UI rate; the orientation sensor drives the
      // azimuth, and the accelerometer and magnetic sensors are read only on API levels below
      // FROYO.
      this.sensorManager
      .registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_UI);
      this.sensorManager
      .registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION), SensorManager.SENSOR_DELAY_UI);
      this.sensorManager
      .registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD), SensorManager.SENSOR_DELAY_UI);



      this.setupHazardButton();
      if (this.orientationListener != null)
      {
        this.orientationListener.enable();
        lastRotation = this.getWindowManager().getDefaultDisplay().getRotation();
      }
      // Location updates are requested before the car position is read, so fixes can start
      // arriving while the later checks run.
      initLocationManager();
      requestLocationUpdates();

      AppUtils.logDebug();

      SettingsStore store = SettingsStore.getInstance();
      store.init(getApplicationContext());


      try
      {
        // If the stored accuracy text cannot be parsed, the exception skips the position check, an
        // error is shown and hasCarLocation keeps its previous value.
        LatLng position = AppUtils.getCarPosition(this.getApplicationContext());
        String res = store.getValue(this.getApplicationContext().getString(R.string.key_accuracy));

          this.carAccuracy = Double.parseDouble(res);

        if (position != null)
        {
          double lat = position.latitude * 1E6;
          double lng = position.longitude * 1E6;
          carLatitude = lat/1E6;
          carLongitude = lng/1E6;
          this.hasCarLocation = true;
        }
        else
        {
          this.hasCarLocation = false;
        }
      }
      catch (Exception e)
      {
        AppUtils.logError();
        showError(getString(R.string.cfd_msg_error_vehicleposition));
      }

      /*-----------------------updateTime formatting-------------------------------*/
      SettingsStore updateTimeStore = SettingsStore.getInstance();
      updateTimeStore.init(getApplicationContext());
      try
      {
        // The stored update time is read as UTC with the pattern yyyy/MM/dd HH:mm:ss.S, then the
        // same formatter is switched to the local zone and a 12-hour pattern.
        String updateTime = updateTimeStore.getValue(this.getString(R.string.key_updateTime));

        String parsedTime = null;
        if (!TextUtils.isEmpty(updateTime))
        {
          TimeZone  tzUTC     = TimeZone.getTimeZone("UTC");
          TimeZone  tzDef     = TimeZone.getDefault();
          SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss.S");
          dateFormat.setTimeZone(tzUTC);
          Date startTime = dateFormat.parse(updateTime);
          dateFormat.applyPattern("hh:mm a M/d/yyyy");
          dateFormat.setTimeZone(tzDef);

          String strTime = dateFormat.format(startTime);
          // A null code means the absolute local time is shown; otherwise the code's last digit
          // selects the unit and the digits before it give the amount.
          String delta = RemoteHelper.elapsedTimeCode(strTime);

          if (delta == null)
          {
            parsedTime = dateFormat.format(startTime);
          }
          else
          {
            // For example "152" gives an amount of 15 and unit code 2, the plural-hours text. Unit
            // codes 0 to 5 map to minute, hour, hours, day, days and minutes, and a negative code
            // leaves parsedTime null.
            if (Integer.parseInt(delta) >= 0)
            {
              // the last digit selects the unit, the rest is the amount
              StringBuilder sBuilder = new StringBuilder();
              int dif     = Integer.parseInt(delta.substring(0, delta.length() - 1));
              String code = delta.substring(delta.length() - 1);
              switch (Integer.parseInt(code))
              {
                case 0:
                {
                  sBuilder.append(getResources().getString(R.string.ago_min, dif));
                  break;
                }
                case 1:
                {
                  sBuilder.append(getResources().getString(R.string.ago_hour, dif));
                  break;
                }
                case 2:
                {
                  sBuilder.append(getResources().getString(R.string.ago_hours, dif));
                  break;
                }
                case 3:
                {
                  sBuilder.append(getResources().getString(R.string.ago_day, dif));
                  break;
                }
                case 4:
                {
                  sBuilder.append(getResources().getString(R.string.ago_days, dif));
                  break;
                }
                case 5:
                {
                  sBuilder.append(getResources().getString(R.string.ago_mins, dif));
                  break;
                }
              }
              parsedTime = sBuilder.toString();
            }
          }

        }
        // A one-character code leaves an empty amount, parseInt throws, and the empty catch below
        // leaves updateTimeText with its previous value.
        updateTimeText = parsedTime;
      }
      catch (Exception ex)
      {
      }
      /*---------------------------------------------------------------*/
      hazardButton.setVisibility(View.VISIBLE);
      AppUtils.logDebug();
        // These checks run in order and each one ends setup with the overlay cleared and a message
        // shown; the first two also stop sensors and location updates, matching the same checks in
        // onLocationChanged.
        if (!hasCarLocation)
        {
            directionOverlay.reset();
            showError(this.getString(R.string.cfd_msg_not_car_position));
            this.unregisterSensors();
            this.removeLocationUpdates();
            return;
        }

        // Car fixes with accuracy worse than 25 are rejected; 25 passes, 25.5 does not.
        if (carAccuracy > 25)
        {
            directionOverlay.reset();
            showError(this.getString(R.string.cfd_msg_gps_error_distance));
            this.unregisterSensors();
            this.removeLocationUpdates();
            return;
        }

      // From Android M onward, missing coarse location permission stops setup even if fine
      // permission was granted earlier.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
      {
          int locationPermissionCheck = PermissionChecker.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION);
          if (locationPermissionCheck != PackageManager.PERMISSION_GRANTED)
          {
              directionOverlay.reset();
              AppUtils.logDebug();
              showError(this.getString(R.string.cfd_msg_not_lcation_permisson));
              this.unregisterSensors();
              this.removeLocationUpdates();
              return;
          }
      }

      boolean isGpsProviderEnabled     = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
      boolean isNetworkProviderEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

      // Either provider being enabled is enough; when both are off, dialog 139 offers the location
      // settings, and the registered updates are left in place.
      locationEnabled = isGpsProviderEnabled || isNetworkProviderEnabled;
      if (!locationEnabled)
      {
          directionOverlay.reset();

        showError(this.getString(R.string.cfd_msg_error_gpsdisable));
        showAlertDialog(139);
        return;
      }
      // With no fix yet, setup stops here, and the first onLocationChanged call fills in the
      // distance and bearing.
      if (phoneLocation == null)
      {
        directionOverlay.reset();
        showError(this.getString(R.string.cfd_msg_not_your_position));
        return;
      }


      // The first draw uses the fix taken in onResume or the latest one set by onLocationChanged.
      this.phoneLatitude = phoneLocation.getLatitude();
      this.phoneLongitude = phoneLocation.getLongitude();

          this.distanceResults = computeDistances();
          this.updateDistanceText(distanceResults);
      }
      catch (Exception ex)
      {
          if (directionOverlay != null){
              directionOverlay.reset();
          }
          AppUtils.logError();

          // Any unexpected failure in setup clears the overlay and shows dialog 25, the system
          // error message.
          showAlertDialog(25);
      }
  }

  /**
   * Maps a numeric dialog id to its dialog. Builder-based cases fall through to the non-cancelable
   * create at the end, the web-view cases and 104 return early, and unknown ids return null.
   */
  @Override
  protected final Dialog createAlertDialog(int id)
  {
    AppUtils.logDebug();

    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    switch (id)
    {

    //phone id error
    case 13:
    {
        builder.setMessage(getText(R.string.dialogmsg_phoneid_err));
        builder.setPositiveButton(getText(R.string.alertbtn_ok), new DismissRefreshClickListener(this));
        break;
    }

    case 40:
    {
        builder.setMessage(getText(R.string.dialogmsg_carinfong_cf));
        builder.setPositiveButton(getText(R.string.alertbtn_ok), new IgnoreDialogClickListener(this));
        break;
    }

    //Network Communication Error
    case 22:
    {
        builder.setMessage(getText(R.string.dialogmsg_comneterr));
        builder.setPositiveButton(getText(R.string.alertbtn_ok), new DismissDialogClickListener(this));
        break;
    }

    //back key
    case 0:
    {
        builder.setMessage(getText(R.string.dialogmsg_backkey));
        builder.setPositiveButton(getText(R.string.alertbtn_yes), new CarFinderDialogClickListener(this));
        builder.setNegativeButton(getText(R.string.alertbtn_no),
                                  new CarFinderAlertDialogListener(this));
        break;
    }

    case 12:
    {
        builder.setMessage(getText(R.string.dialogmsg_authexpired));
        builder.setPositiveButton(getText(R.string.alertbtn_ok), new StopDialogClickListener(this));
        break;
    }
    case 11:
    {
        builder.setMessage(getText(R.string.dialogmsg_usernotfound_home));
        builder.setPositiveButton(getText(R.string.alertbtn_ok), new RetryDialogClickListener(this));
        break;
    }

    //progress
    case 104:
    {
        // The progress dialog is kept in waitDialog so onPause can check whether it is showing and
        // dismiss it through id 104.
        waitDialog = new ProgressDialog(this);
        waitDialog.setMessage(getText(R.string.progress_msg));
        waitDialog.setCancelable(false);
        waitDialog.setOnKeyListener(new SearchKeyDialogListener(this));
        return waitDialog;
    }

      case 99:
      {
        builder.setMessage(getText(R.string.dialogmsg_serverbusy));
        builder.setPositiveButton(getText(R.string.alertbtn_ok), new CarFinderRetryDialogListener(this));
        break;
      }

      case 134:
      {
            AppUtils.logDebug();
            // RemoteHelper builds a custom view for these ids; the id is passed in as well, and
            // the dialog cannot be cancelled with the back key.
            builder.setView(RemoteHelper.createWebDialog(this, R.string.dialogmsg_cmdsocketerror, id));
            builder.setCancelable(false);
            return builder.create();
      }

      //location services disabled
      case 139:
      {
        builder.setMessage(getString(R.string.dialogmsg_ons87));
        builder.setPositiveButton(getText(R.string.alertbtn_settings), new LocationSettingsDialogListener(this));
        builder.setNegativeButton(getText(R.string.alertbtn_cancel), new CarFinderExitDialogListener(this));

        break;
      }

      case 135:
      {
        AppUtils.logDebug();
        builder.setView(RemoteHelper.createWebDialog(this, R.string.dialogmsg_ons40, id));
        builder.setCancelable(false);
        return builder.create();
      }

      case 137:
      {
        AppUtils.logDebug();
        builder.setView(RemoteHelper.createWebDialog(this, R.string.dialogmsg_ons71, id));
        builder.setCancelable(false);
        return builder.create();
      }

      case 131:
          {
            AppUtils.logDebug();
            builder.setView(RemoteHelper.createWebDialog(this, R.string.dialogmsg_ons42, id));
            builder.setCancelable(false);
            return builder.create();
          }
      case 132:
      {
        AppUtils.logDebug();
        builder.setMessage(getText(R.string.dialogmsg_ons39));
        builder.setPositiveButton(getText(R.string.alertbtn_ok), new CameraDialogNoOpListener(this));
        break;
      }

      case 23:
      {
        builder.setMessage(getText(R.string.dialogmsg_serverbusy));
        builder.setPositiveButton(getText(R.string.alertbtn_ok), new CarFinderDismissDialogListener(this));
        break;
      }

      case 136:
      {
        AppUtils.logDebug();
        builder.setMessage(getText(R.string.dialogmsg_ons43));
        builder.setPositiveButton(getText(R.string.alertbtn_ok), new CarFinderCancelDialogListener(this));
        break;
      }

      case 133:
      {
        AppUtils.logDebug();
        builder.setMessage(getText(R.string.dialogmsg_ons44));
        builder.setPositiveButton(getText(R.string.alertbtn_ok), new CameraDialogCloseListener(this));
        break;
      }
      //system error
      case 25:
      {
        builder.setMessage(getString(R.string.cfd_msg_error_start));
        builder.setPositiveButton(getText(R.string.alertbtn_ok), new AcknowledgeDialogClickListener(this));
        break;
      }

      case 108:
      {
          AppUtils.logDebug();
        builder.setMessage( this.getString(R.string.cfd_msg_hazardhorn_success));
        builder.setPositiveButton(getText(R.string.alertbtn_ok), new CarFinderDialogNoOpListener(this));
        break;
      }
      default:
      {
        return null;
      }
    }

    // Every builder-based dialog is made non-cancelable, so the user must press one of its buttons
    // to leave it.
    builder.setCancelable(false);
    return builder.create();
  }

  /**
   * Called when the activity is created.
   *
   * @param savedInstanceState the previous state of the activity
   */
  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
      super.onCreate(savedInstanceState);
      // Default shared preferences hold the distance-unit setting that onResume reads into
      // useMiles.
      preferences = PreferenceManager.getDefaultSharedPreferences(this.getApplication().getApplicationContext());

      // Android requires requestWindowFeature before setContentView, otherwise it throws, so this
      // call has to come first.
      this.requestWindowFeature(Window.FEATURE_NO_TITLE);
      this.created = true;

      try
      {
          setContentView(R.layout.cf_car);
          contentLayout = (LinearLayout) findViewById(R.id.cfd_car_layout_main);
          statusText = (TextView) findViewById(R.id.cfd_car_text_status);
          // The status text starts hidden and is shown by updateDistanceText or by the roll check
          // in onSensorChanged.
          statusText.setVisibility(View.INVISIBLE);
          this.hazardButton = (ImageButton) this.findViewById(R.id.cf_hazard_btn);
          // hazardClickListener is a field initializer, so it already exists before onCreate runs.
          hazardButton.setOnClickListener(this.hazardClickListener);
      }
      catch (Exception e)
      {
          // If inflating the layout fails, dialog 25 is shown; the inner catch retries once and
          // then leaves onCreate.
          try
          {
              AppUtils.logError();
              showAlertDialog(25);
          }
          catch (Exception ex)
          {
              AppUtils.logError();
              showAlertDialog(25);
              return;
          }
      }

      try
      {
          sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
          initLocationManager();
          // lastRotation starts at -1, and the orientation listener is created here but only
          // enabled later in startCarFinder.
          lastRotation = -1;
          orientationListener =  new CarFinderOrientationListener(this, getApplicationContext());
          // On success the return skips the error report below, which runs only if the try block
          // threw.
          return;
      }
      catch (Exception e)
      {
          // handled below
      }
      AppUtils.logError();
      showAlertDialog(25);

  }


  /**
   * Stops sensors and location updates and releases the overlay.
   */
  @Override
  protected final void onDestroy()
  {
      // Sensors and location updates are released again here even though onPause and onStop
      // already do so, and the overlay created in onStart is released last.
      super.onDestroy();
      this.unregisterSensors();
      this.removeLocationUpdates();
      AppUtils.logDebug();

      directionOverlay.release();
  }


  /**
   * Shows the confirmation dialog when the back key is pressed.
   */
  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event)
  {
      // The back key is consumed and opens the confirmation dialog 0 instead of closing the
      // activity.
      if (keyCode == KeyEvent.KEYCODE_BACK)
      {
        showAlertDialog(0);
        return true;
    }
      else
      {
      return super.onKeyDown(keyCode, event);
    }
  }


  /**
   * Handles location changes for GPS and Network sources.
   *
   * @param location the phone's current location
   */
  @Override
  public final void onLocationChanged(Location location)
  {
      try
      {
        // The same car-position and car-accuracy checks as in startCarFinder run on every fix, and
        // a failure stops sensors and updates.
        if (!hasCarLocation)
        {
            directionOverlay.reset();
            showError(this.getString(R.string.cfd_msg_not_car_position));
            this.unregisterSensors();
            this.removeLocationUpdates();
            return;
        }

        if (carAccuracy > 25)
        {
            directionOverlay.reset();
            showError(this.getString(R.string.cfd_msg_gps_error_distance));
            this.unregisterSensors();
            this.removeLocationUpdates();
          return;
        }

      if (location == null)
      {
        // A null fix clears the stored phone location, so the accuracy line and the sensor branch
        // fall back to their empty states.
        phoneLocation = null;
          directionOverlay.reset();

        showError(this.getString(R.string.cfd_msg_not_your_position));
        return;
      }

      // A usable fix clears any earlier error text before the status is redrawn.
      showError(null);

      // GPS fixes always pass and record their time; a network fix is dropped if a GPS fix came in
      // the last 60 seconds. For example, GPS at time t, network at t+30s is ignored, and network
      // at t+61s is used. lastGpsTime starts at 0, so network fixes are used until the first GPS
      // fix.
      if (location.getProvider().equals(LocationManager.GPS_PROVIDER))
      {
        // Always use GPS info if it is sent.
        this.lastGpsTime = System.currentTimeMillis();
      }
      else if (location.getProvider().equals(LocationManager.NETWORK_PROVIDER))
      {
        if (System.currentTimeMillis() - this.lastGpsTime < 60000)
        {
          // Only use the Network info if we haven't heard from the
          // GPS in the past minute.
          return;
        }
      }
      // Receiving a fix counts as proof that location is available, which the orientation-sensor
      // branch checks.
      locationEnabled = true;
      phoneLocation = location;
      this.phoneLatitude = phoneLocation.getLatitude();
      this.phoneLongitude = phoneLocation.getLongitude();

          this.distanceResults = computeDistances();
          this.updateDistanceText(distanceResults);
      }
      catch (Exception e)
      {
          if (directionOverlay != null)
          {
              directionOverlay.reset();
          }
          AppUtils.logError();

          // Failures during the update show an inline error instead of a dialog, so the screen
          // stays open for the next fix.
          showError(this.getString(R.string.cfd_msg_error_location));
      }
  }

  /**
   * Called when this object's provider status changes (based on the LocationListener interface).
   *
   * @param provider the location provider
   * @param status the new status code
   * @param extras the accompanying status code details
   */
  @Override
  public void onStatusChanged(String provider, int status, Bundle extras)
  {
  }

  /**
   * Called when a location provider is enabled (based on the LocationListener interface).
   *
   * @param provider the location provider
   */
  @Override
  public void onProviderEnabled(String provider)
  {
  }

  /**
   * Called when a location provider is disabled (based on the LocationListener interface).
   *
   * @param provider the location provider
   */
  @Override
  public void onProviderDisabled(String provider)
  {
  }

  @Override
  public void onLowMemory()
  {
    ActivityManager activityManager = (ActivityManager) this.getSystemService(ACTIVITY_SERVICE);
    ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
    activityManager.getMemoryInfo(memoryInfo);
    // Two divisions by 1024 turn bytes into whole mebibytes; for example 3,221,225,472 bytes gives
    // 3072.
    int availMegs = (int) (memoryInfo.availMem / 1024L / 1024L);
    AppUtils.logDebug();
    int thresholdMegs = (int) (memoryInfo.threshold / 1024L / 1024L);
    AppUtils.logDebug();
    super.onLowMemory();
  }

  /** {@inheritDoc} */
  @Override
  protected final void onPause()
  {
      AppUtils.logDebug();
    super.onPause();
    // The keep-screen-on flag is set on the parent activity's window in onResume and cleared from
    // that same window here.
    this.getParent().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    showError(null);
    contentLayout.removeAllViewsInLayout();

    this.unregisterSensors();
    this.removeLocationUpdates();
      // onPause marks the session active and onResume marks it inactive again at the end of its
      // setup.
      this.appBean.setSessionActive(true);
      this.appBean.setNetworkReady(false);

      if (this.carLocationTask != null){
          this.carLocationTask.cancel(true);
          this.carLocationTask = null;
      }

      if (this.refreshHandler != null)
      {
          // Removing the posted runnable stops the countdown started by startCarFinder.
          this.refreshHandler.removeCallbacks(refreshRunnable);
      }

      if (this.pollingTask != null)
      {
          // A running status task is cancelled; an idle one may still have a timer scheduled, so
          // that timer is cancelled and purged.
          if (this.pollingTask.getStatus() == AsyncTask.Status.RUNNING)
          {
              this.pollingTask.cancel(true);
          }
          else if (this.pollingTask.pollTimer != null)
          {
              this.pollingTask.pollTimer.cancel();
              this.pollingTask.pollTimer.purge();
          }
      }

    // Animation
    lastRotation = 999;
    // lastRotation is set to 999 and the orientation listener is disabled until startCarFinder
    // enables it again.
    if (this.orientationListener != null)
    {
      this.orientationListener.disable();
    }
      if (AppUtils.isSignalLogEnabled(this.getApplicationContext())){
          this.telephonyManager.listen(this.phoneStateWatcher,
                  PhoneStateListener.LISTEN_NONE);
      }


      if (this.trackingTask != null)
    {
          // A running command task is cancelled and its progress dialog dismissed; a task that is
          // waiting on its timer instead has its state saved.
          if (trackingTask.getStatus() == AsyncTask.Status.RUNNING)
          {
              this.trackingTask.cancel(true);
              if (waitDialog != null && waitDialog.isShowing())
              {
                  this.dismissAlertDialog(104);
                  waitDialog = null;
              }
              appBean.setWifiChecked(false);
          }
          else if (this.trackingTask.pollTimer != null)
          {
              this.trackingTask.pollTimer.cancel();
              this.trackingTask.pollTimer.purge();
              this.trackingTask.pollTimer = null;
              // The tracking id, retry count and the value 10 under prefs_command are committed,
              // so onResume finds the id and starts a new RemoteCommandTask.
              String trackingId = this.trackingTask.getTrackingId();
              if (trackingId!=null) {
                  // keep the pending command so it can be resumed later
                  SharedPreferences sharedPrefs = getSharedPreferences(this.getString(R.string.preference_name), MODE_PRIVATE);
                  SharedPreferences.Editor editor = sharedPrefs.edit();
                  editor.putString(this.getString(R.string.prefs_trackingId), this.trackingTask.getTrackingId());
                  editor.putInt(this.getString(R.string.prefs_retryCount), this.trackingTask.getRetryCount());
                  editor.putInt(this.getString(R.string.prefs_command), 10);
                  editor.commit();
              }
              if (waitDialog != null && waitDialog.isShowing())
              {
                  this.dismissAlertDialog(104);
                  waitDialog = null;
              }
              appBean.setWifiChecked(false);
          }

          // A task that still has a callback is cancelled and dropped in either case.
          if (this.trackingTask.callback != null){
              this.trackingTask.cancel(true);
              this.trackingTask = null;
          }
    }
  }

  /** {@inheritDoc} */
  @SuppressWarnings("deprecation")
  @Override
  protected final void onResume()
  {
      AppUtils.logDebug();
    super.onResume();
    try
    {
      // The manager is null after onPause or onStop removed updates, so it is recreated and
      // updates are requested again.
      if (locationManager == null)
      {
        this.initLocationManager();
        this.requestLocationUpdates();
      }

      Location location = null;

    Criteria criteria = new Criteria();
    // getBestProvider with enabled-only set to true may return null, and getLastKnownLocation may
    // return null; in either case phoneLocation stays null until a live fix arrives.
    String bestProvider = locationManager.getBestProvider(criteria, true);

        if (bestProvider != null){
            location = locationManager.getLastKnownLocation(bestProvider);
        }

      phoneLocation = location;

    } catch (Exception e)
    {
      phoneLocation = null;
    }
    this.getParent().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
      if (AppUtils.isSignalLogEnabled(this.getApplicationContext())){
          telephonyManager = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
          telephonyManager.listen(this.phoneStateWatcher,
                  PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
      }
      // appBean is the Application object; it is assigned here and used by onPause, so onResume
      // has to run before any onPause call.
      this.appBean = (AppBean)this.getApplication();

      if (AppUtils.isSignalLogEnabled(this.getApplicationContext()))
      {
          signalLevels = this.appBean.getSignalLevels();
      }

      this.compassPaused = false;
      // Compares the stored unit setting with setting_dist_valuem as integers, with that same
      // value as the default, so an unset preference gives useMiles true.
      useMiles = Integer.parseInt(preferences.getString(this.getString(R.string.set_dist), this.getString(R.string.setting_dist_valuem))) == Integer.parseInt(this.getString(R.string.setting_dist_valuem));

      // From Android M onward, missing camera permission shows an error, hides the hazard button,
      // stops location updates and skips starting the tasks.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
      {
          int cameraPermissionCheck = PermissionChecker.checkSelfPermission(this, Manifest.permission.CAMERA);
          if (cameraPermissionCheck != PackageManager.PERMISSION_GRANTED) {
              showError(this.getString(R.string.cfd_msg_not_camera_permisson));

              if (directionOverlay != null)
              {
                  directionOverlay.reset();
              }
              hazardButton.setVisibility(View.INVISIBLE);
              this.removeLocationUpdates();

              return;
          }
      }

      SharedPreferences sharedPrefs = getSharedPreferences(this.getString(R.string.preference_name), MODE_PRIVATE);

    // A saved tracking id means onPause left a command unfinished, so that command is resumed;
    // otherwise car information is loaded fresh.
    this.trackingId = sharedPrefs.getString(this.getString(R.string.prefs_trackingId), null);
      if (this.trackingId != null)
      {
          this.trackingTask = new RemoteCommandTask(this, true, signalLevels, resultHandler);
          this.trackingTask.execute();
      }
      else{
          this.carLocationTask = new CarInfoLoadTask(this, 0, this.resultHandler, false, this.signalLevels);
          this.carLocationTask.execute();
      }

      this.appBean.setSessionActive(false);

  }

  @Override
  public void onAccuracyChanged(Sensor sensor, int accuracy)
  {
  }

  @Override
  public final void onConfigurationChanged(Configuration config)
  {
    super.onConfigurationChanged(config);
  }

  @Override
  public final void onSensorChanged(SensorEvent event)
  {
      try
      {
          // Only below API level FROYO are the raw accelerometer and magnetic readings turned into
          // a roll angle to decide whether the camera view is shown.
          if (DeviceInfo.getApiLevel() < Build.VERSION_CODES.FROYO)
          {
            switch (event.sensor.getType())
        {
            case Sensor.TYPE_ACCELEROMETER:
          accelerometerValues = event.values.clone();
          break;
            case Sensor.TYPE_MAGNETIC_FIELD:
          geomagneticValues = event.values.clone();
          break;
        }
            // Update rotationValues and inclinationValues if data is ready
            if (geomagneticValues != null && accelerometerValues != null)
            {
                SensorManager.getRotationMatrix(rotationMatrix, inclinationMatrix, accelerometerValues, geomagneticValues);

                // Remapping the X and Z axes measures orientation for a device held upright;
                // getOrientation then puts roll in index 2, in radians.
                SensorManager.remapCoordinateSystem(rotationMatrix, SensorManager.AXIS_X, SensorManager.AXIS_Z, remappedMatrix);
                SensorManager.getOrientation(remappedMatrix, orientationAngles);
                int rollDir = (int) Math.floor(Math.toDegrees(orientationAngles[2]));
                // The view is shown only when the roll's size lies from 35 to 145 degrees; for
                // example a roll of 90 shows it and a roll of 10 or 170 hides it.
                if (!((rollDir > -35 && 35 > rollDir) || (rollDir < -145 || rollDir > 145)))
                {
                    arrowView.setVisibility(View.VISIBLE);
                    statusText.setVisibility(View.VISIBLE);
                }
                else
                {
                    arrowView.setVisibility(View.INVISIBLE);
                    directionOverlay.reset();
                    statusText.setVisibility(View.INVISIBLE);
                }

            }

        }


        if (this.compassPaused)
        {
            return;
        }


        // Only orientation-sensor events update the azimuth, and they pass the same car-position,
        // accuracy, provider and phone-fix checks first.
        if (event.sensor.getType() == Sensor.TYPE_ORIENTATION)
        {
            if (!hasCarLocation)
        {
            directionOverlay.reset();
          return;
        }

        if (carAccuracy > 25)
        {
            directionOverlay.reset();
          return;
        }

        if (!locationEnabled)
        {
            directionOverlay.reset();
          return;
        }
        if (phoneLocation == null)
        {
            directionOverlay.reset();
          return;
        }

        showError(null);

        float lat    = (float) phoneLocation.getLatitude();
        float lng    = (float) phoneLocation.getLongitude();
        float alt    = (float) phoneLocation.getAltitude();
        // Adding the magnetic declination at the phone's position turns the magnetic heading into
        // a true-north heading, which matches the geographic bearing to the car.
        GeomagneticField field = new GeomagneticField(lat, lng, alt, new Date().getTime());
        float azimuth = event.values[0] + field.getDeclination();

        int rotation = this.getWindowManager().getDefaultDisplay().getRotation();

        // Landscape rotations add 90 or 270 degrees so the azimuth follows the camera; ROTATION_0
        // and ROTATION_180 get no offset.
        switch (rotation)
        {
            case Surface.ROTATION_90:
                azimuth = azimuth + 90f;
            	break;
            case Surface.ROTATION_270:
                azimuth = azimuth + 270f;
            	break;
        }

        // A single subtraction brings values back into range; for example 300 plus 2 of
        // declination plus 90 gives 392, which becomes 32.
        if (azimuth > 360f)
        {
          azimuth = azimuth - 360f;
        }

        this.azimuth = azimuth;
        // The overlay reuses bearingToCar and distanceToCar from the last location update and
        // changes only the azimuth.
        this.directionOverlay.updateDirection(bearingToCar, this.azimuth, distanceToCar);
      }
    }
      catch(Exception e){
      }

  }

    @Override
    public final void onStart()
    {
        super.onStart();

        try
        {
            // The overlay is created and added once, on top of the inflated layout, and then kept
            // across restarts; its mode is set again on every start.
            if (directionOverlay == null)
            {
                directionOverlay = new com.tallenia.mms.camera.DirectionOverlayView(this);
                directionOverlay.loadSpotBitmaps();
                this.addContentView(directionOverlay, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            directionOverlay.setMode(com.tallenia.mms.net.AppSettings.spotMode);
        }
        catch (Exception e)
        {

            // If the overlay fails to set up, it is reset when it exists and dialog 25 is shown.
            if (directionOverlay != null)
            {
                directionOverlay.reset();
            }

            AppUtils.logError();

            showAlertDialog(25);
        }
    }

  /** {@inheritDoc} */
  @Override
  protected final void onStop()
  {
    super.onStop();
    // Stopping the sensors and location updates leaves locationManager null, which onResume uses
    // as the sign to request updates again.
    this.unregisterSensors();
    this.removeLocationUpdates();
  }

  /**
   * StartTaskClickListener receives the activity and is attached to the hazard button in onCreate.
   */
  View.OnClickListener hazardClickListener = new StartTaskClickListener(this);

}
