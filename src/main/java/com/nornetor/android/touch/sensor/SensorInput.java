/*
 * AbstractBuffer component that feeds accelerometer readings to its InputManager. The sensors
 * array maps a buffer index to an Android Sensor. onCounterChange registers this listener with the
 * SensorManager when an index's counter becomes active and unregisters it when the counter becomes
 * inactive. onSensorChanged enqueues readings only for sensors in the table whose counter is
 * positive.
 */
package com.nornetor.android.touch.sensor;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.nornetor.array.ArrayUtils;
import com.nornetor.engine.ui.input.InputManager;
import com.nornetor.b.ak.b.buffer.AbstractBuffer;

public class SensorInput extends AbstractBuffer implements SensorEventListener
{
  /**
   * A single slot, index 0, holds the accelerometer.
   */
  private Sensor[] sensors = new Sensor[1];
  private SensorManager sensorManager;
  
  public SensorInput(InputManager master, Activity activity)
  {
    super(master);
    this.sensorManager = (SensorManager)activity.getSystemService(Context.SENSOR_SERVICE);
    // getDefaultSensor returns null on a device without an accelerometer, so the slot can be null.
    this.sensors[0] = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
  }
  
  @Override
  protected void onCounterChange(int index, boolean activated)
  {
    super.onCounterChange(index, activated);
    Sensor sensor = sensors[index];
    // A null sensor is skipped, so activating it on such a device does nothing.
    if (sensor != null)
    {
      if (activated)
      {
        // SENSOR_DELAY_FASTEST asks for readings as fast as the hardware delivers them.
        sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_FASTEST); 
      }
      else
      {
        sensorManager.unregisterListener(this, sensor);
      }
    }
  }
  
  @Override
  public void onAccuracyChanged(Sensor sensor, int accuracy)
  {
    // ignored
  }

  @Override
  public void onSensorChanged(SensorEvent event)
  {
    // Returns -1 for a sensor that is not in the table.
    int sensorIdx = ArrayUtils.indexOf(sensors, event.sensor);
    if (sensorIdx != -1)
    {
      // Readings that arrive after the counter reaches zero but before unregistering takes effect
      // are dropped.
      if (counters[sensorIdx] > 0)
      {
        this.enqueue(sensorIdx, event.values);
      }
    }
  }
}
