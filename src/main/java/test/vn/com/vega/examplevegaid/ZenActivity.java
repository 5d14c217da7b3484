/*
 * Empty activity extending AppCompatActivity; it declares no members and adds no behavior of its
 * own.
 */
package test.vn.com.vega.examplevegaid;

import android.support.v7.app.AppCompatActivity;

public class ZenActivity extends AppCompatActivity {
}
