// Stand-in for androidx.appcompat AppCompatActivity (Android archive, not compilable from Maven): only what this project uses.
package androidx.appcompat.app;

import android.app.Activity;

/** A plain Activity; the project calls nothing beyond what Activity has. */
public class AppCompatActivity extends Activity {
}
