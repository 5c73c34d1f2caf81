/*
 * Common AppCompatActivity base that adds nothing of its own.
 */
package app.player.livetv;

import androidx.appcompat.app.AppCompatActivity;

public class BaseActivity extends AppCompatActivity {
}
