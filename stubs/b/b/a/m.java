// Stand-in: AppCompat's activity under the obfuscated name the app's classes extend.
package b.b.a;

public class m extends androidx.appcompat.app.AppCompatActivity {
}
