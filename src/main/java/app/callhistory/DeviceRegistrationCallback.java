/*
 * Handles the outcome of one login request. On completion it logs the reply and hands control on:
 * to the login screen when it is active, otherwise to the launcher's main screen. Error handling
 * depends on the type code.
 */
package app.callhistory;

import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;
import com.microsoft.graph.models.a_2;
import com.lanralin.snapmobileandroid.login.LoginActivity;
import com.lanralin.snapmobileandroid.utilities.ErrorListener;
import com.lanralin.snapmobileandroid.utilities.ResultCallback;
import com.lanralin.snapmobileandroid.utilities.SuccessListener;

import java.util.Map;

import org.linphone.LinphoneLauncherActivity;

public final class DeviceRegistrationCallback implements ErrorListener, ResultCallback, SuccessListener {
	public final int type;
	public DeviceRegistrationCallback(int type) {
		this.type = type;
    }

	@Override
	public final void onError(NetworkResponse error, int id) {
		Map<String, String> headers;
		// Only type code 8 logs on error; any other code, including the 3 used by
		// ResponseCallback, ignores the error.
		switch(this.type) {
		case 8:

			StringBuilder builder = new StringBuilder("getLicenseTask response code: ").append(error.statusCode).append(", headers: ");
			headers = error.headers;
			a_2.v(builder, headers != null ? headers.toString() : "null headers", "User");
			
			break;
		}
	}

	@Override
	public final void onSuccess(VolleyError erro, int id, Object optionalParams) {};

	@Override
	public final void onComplete(int id, Object requestParams, String returnJSON){
		a_2.s("makeUserDevice response: ", returnJSON, "User");
		try{
			// The login screen takes precedence; when neither it nor the launcher instance exists,
			// nothing is opened.
			if(LoginActivity.isActive()){
				LoginActivity.instance.onLoginSucceeded(true);
			}
			else{
				if(LinphoneLauncherActivity.instance != null){
					LinphoneLauncherActivity.instance.openMainActivity();
				}
				
			}
		}
		catch(Exception e){
			e.printStackTrace();
		}
	}
}
