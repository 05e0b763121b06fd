/*
 * Signs the user in on a background thread and moves on to the sync screen once the site accepts
 * the login. The request runs through Auth.LogIn with a PersistentCookieStore, so session cookies
 * end up in preferences. Results come back to the main thread through runOnUiThread, either to
 * open SyncActivity and close this screen or, through ShowError, to show a message and enable the
 * button again.
 */
package hram.recipe.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import hram.recipe.Constants;
import hram.recipe.R;
import hram.recipe.api.Auth;
import hram.recipe.api.AuthException;
import hram.recipe.ui.actionbar.ActionBar;
import hram.recipe.util.PersistentCookieStore;

/**
 * Signs in to the site. On success the site's user name and the typed login are stored and the
 * sync screen is opened; on failure the user stays here.
 */
public class LoginActivity extends Activity {

	private EditText etLogin;
	private EditText etPassword;
	private Button btLogin;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);

		ActionBar actionBar = (ActionBar) findViewById(R.id.actionbar);
		actionBar.setTitle(R.string.title_login);

		etLogin = (EditText) findViewById(R.id.login);
		etPassword = (EditText) findViewById(R.id.password);
		btLogin = (Button) findViewById(R.id.btLogin);

		btLogin.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				LogIn();
			}
		});
	}

	private void LogIn() {
		// Only the login is trimmed; the password is sent exactly as typed.
		final String login = etLogin.getText().toString().trim();
		final String password = etPassword.getText().toString();

		if (login.length() == 0 || password.length() == 0) {
			Toast.makeText(this, R.string.login_warning, Toast.LENGTH_SHORT).show();
			return;
		}

		// one request at a time
		btLogin.setEnabled(false);

		new Thread() {
			public void run() {
				try {
					// Blocks on the network, which is why this runs off the main thread; the
					// returned name is what gets stored below.
					String name = Auth.LogIn(login, password, new PersistentCookieStore(LoginActivity.this));

					SharedPreferences.Editor editor = getSharedPreferences(Constants.SETTINGS_NAME, MODE_PRIVATE).edit();
					editor.putString(Constants.USER_LOGIN, name);
					editor.putString(Constants.USER_NAME, login);
					// commit writes synchronously, which does not stall the screen because this is
					// not the main thread.
					editor.commit();

					// Moves back to the main thread before starting the next screen and finishing
					// this one.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							startActivity(new Intent(LoginActivity.this, SyncActivity.class));
							finish();
						}
					});
				}
				catch (AuthException e) {
					// AuthException and every other exception get separate messages; both paths
					// end in ShowError.
					Log.e(Constants.TAG, "Ошибка авторизации");
					ShowError("Ошибка авторизации. Проверьте логин и пароль.");
				}
				catch (Exception e) {
					Log.e(Constants.TAG, "Неизвестная ошибка:" + e.getMessage());
					ShowError("Сервер не доступен, проверьте настройки передачи данных.");
				}
			}
		}.start();
	}

	private void ShowError(final String error) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Re-enabling the button is what lets the user try again after a failure.
				btLogin.setEnabled(true);
				Toast.makeText(LoginActivity.this, error, Toast.LENGTH_LONG).show();
			}
		});
	}
}
