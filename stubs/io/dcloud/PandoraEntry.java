// Stand-in for the uni-app runtime (not served by any registry): the host's entry activity.
package io.dcloud;

import android.app.Activity;

public class PandoraEntry extends Activity {
}
