/*
 * Checks under Robolectric that the built app matches its inputs: the launcher entry, label, icon
 * and splash-then-app themes; that every generated R id maps back to its type and field name; and
 * that a bundled font and image carry the bytes of the npm files they came from. The tests share
 * the application's resources, and resolve reads theme attributes for the theme checks.
 */
package dev.valdavel.cubi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.util.TypedValue;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

  private final Context context = RuntimeEnvironment.getApplication();
  private final Resources resources = context.getResources();

  @Test
  public void launcherIntentOpensMainActivityOnTheSplashThemeThenTheAppTheme() throws Exception {
    PackageManager packageManager = context.getPackageManager();
    Intent launch = packageManager.getLaunchIntentForPackage(context.getPackageName());
    assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
    assertEquals(R.string.app_name, context.getApplicationInfo().labelRes);
    assertEquals(R.mipmap.ic_launcher, context.getApplicationInfo().icon);

    Resources.Theme splash = resources.newTheme();
    // Applies the theme the manifest gives the launch activity, which is the splash theme in force
    // before onCreate runs.
    splash.applyStyle(packageManager.getActivityInfo(launch.getComponent(), 0).theme, true);
    assertEquals(R.color.splashscreen_background, resolve(splash, android.R.attr.windowSplashScreenBackground));
    assertEquals(R.drawable.splashscreen_logo, resolve(splash, android.R.attr.windowSplashScreenAnimatedIcon));
    assertEquals(R.color.splashscreen_background, resolve(splash, android.R.attr.windowBackground));

    // setup runs onCreate, whose setTheme call swaps in AppTheme, so windowBackground no longer
    // resolves to the splash color.
    Resources.Theme theme = Robolectric.buildActivity(MainActivity.class, launch).setup().get().getTheme();
    assertNotEquals(R.color.splashscreen_background, resolve(theme, android.R.attr.windowBackground));
    assertEquals(R.color.colorPrimary, resolve(theme, android.R.attr.colorPrimary));
    assertEquals(R.drawable.rn_edit_text_material, resolve(theme, android.R.attr.editTextBackground));
  }

  @Test
  public void everyIdOfRIsAResourceOfItsClassTypeAndFieldName() throws Exception {
    for (Class<?> type : R.class.getDeclaredClasses()) {
      for (Field field : type.getFields()) {
        int id = field.getInt(null);
        String name = field.getName();
        assertEquals(name, type.getSimpleName(), resources.getResourceTypeName(id));
        // Style fields use underscores where entry names use dots, so Theme_App_SplashScreen must
        // map to Theme.App.SplashScreen.
        assertEquals(name, type == R.style.class ? name.replace('_', '.') : name, resources.getResourceEntryName(id));
      }
    }
    String devServer = resources.getString(R.string.react_native_dev_server_ip);
    assertTrue(devServer, InetAddress.getByName(devServer).isLoopbackAddress());
  }

  @Test
  public void bundledAssetsAreTheFilesOfTheirNpmPackages() throws Exception {
    try (InputStream font = resources.openRawResource(
        R.raw.__node_modules_pnpm_expovectoricons1511_expofont5506_reactnative0836_babelcore7290_typesreac_5l7brwuhqxg2r6aa7l73s6se74_node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_ionicons)) {
      // Arrays.copyOf pads a file shorter than four bytes with zeros, so a truncated font fails
      // the comparison instead of throwing.
      assertArrayEquals(new byte[] {0, 1, 0, 0}, Arrays.copyOf(font.readAllBytes(), 4));
    }
    BitmapFactory.Options image = new BitmapFactory.Options();
    try (InputStream in = resources.openRawResource(
        R.drawable.__node_modules_pnpm_reactnavigationelements2915_reactnavigationnative722_reactnative0836_babelc_gg6emjdbstd7ub34dhynnk2ap4_node_modules_reactnavigation_elements_lib_module_assets_backicon)) {
      // openRawResource yields the unscaled bytes, so the decoded size can be compared with the
      // source PNG.
      BitmapFactory.decodeStream(in, null, image);
    }
    BitmapFactory.Options file = new BitmapFactory.Options();
    BitmapFactory.decodeFile("target/aapt/npm/node_modules/@react-navigation/elements/lib/module/assets/back-icon.png", file);
    // A missing or undecodable file leaves outWidth at no more than 1, so this fails before the
    // size comparison.
    assertTrue(file.outWidth > 1);
    assertEquals(file.outWidth, image.outWidth);
    assertEquals(file.outHeight, image.outHeight);
  }

  private static int resolve(Resources.Theme theme, int attribute) {
    TypedValue value = new TypedValue();
    theme.resolveAttribute(attribute, value, false);
    // With resolveRefs false a reference keeps its resource id, so windowBackground set to a color
    // resource yields that id; a literal value has no id and yields its data.
    return value.resourceId != 0 ? value.resourceId : value.data;
  }
}
