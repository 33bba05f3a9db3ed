package dev.valdavel.cubi;

import android.app.Activity;
import android.os.Bundle;

public class MainActivity extends Activity {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // opens on Theme.App.SplashScreen and goes on under the app's theme
    setTheme(R.style.AppTheme);
    super.onCreate(savedInstanceState);
  }
}
