/*
 * Collects a support request (subject, message, reply email and a chosen topic button), validates
 * it, and posts it as a JSON ticket over HTTPS on a background task. The constructor fills static
 * device and user fields, and onCreate restores the last used email. onSubjectClick records the
 * topic view, and onSendClick checks the input, builds the JSON, hands it to HelpdeskAsyncTask and
 * then finishes the activity. The static email field is shared: the task reads it when it runs,
 * stores it as the last used email and puts it into the result dialog text.
 */
package com.zalvera.robinson.helpdesk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import com.zalvera.robinson.ResourceUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.util.Formatter;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.telvovex.integrations.BaseIntegration;
import org.telvovex.integrations.CommonUtilites;

public class HelpdeskActivity extends Activity {

    /**
     * Set by onSubjectClick to the last tapped topic button; it stays null until one is tapped,
     * and while null it blocks sending.
     */
    private View selectedSubject = null;

    public final static String TAG = "HelpdeskActivity";

    /**
     * Iterated in onSendClick with no null check, so it must hold an array before a valid send
     * reaches the tag loop; each entry becomes a ticket tag ahead of the topic tag.
     */
    public static String [] tags;
    public static String  deviceModel;
    public static String  osVersion;
    public static String  appVersion;
    public static String  userId;
    public static String  email;

    /**
     * Captures the device model, OS release, app version and user id into static fields on each
     * construction; onSendClick later formats them into the ticket description.
     */
    public HelpdeskActivity() {
        deviceModel = Build.MODEL;
        osVersion   = Build.VERSION.RELEASE;
        appVersion  = CommonUtilites.getAppVersion();
        userId = CommonUtilites.getUserId();
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtils.layout("helpdesk"));

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Falls back to the current static email when no attribute is stored, so an address typed
        // earlier in this process still shows.
        email = CommonUtilites.getAttribute("helpdesc_last_email_used", email);
        ((EditText)findViewById(ResourceUtils.id("edit_email"))).setText(email);
    }

    public void onCloseClick(View v) {
        finish();
    }

    /**
     * Checks run in order and the first failure shows one alert and sends nothing; for example the
     * subject "Hi" (2 characters) fails even when everything else is valid.
     */
    public void onSendClick(View v) {
        String subject = ((EditText)findViewById(ResourceUtils.id("edit_subject"))).getText().toString();
        String message = ((EditText)findViewById(ResourceUtils.id("edit_message"))).getText().toString();
        email = ((EditText)findViewById(ResourceUtils.id("edit_email"))).getText().toString();

        if (subject.length() < 3) {
            showAlert(
                    ResourceUtils.loadString("helpdesk_alert_subject_title"),
                    ResourceUtils.loadString("helpdesk_alert_subject_message"),
                    ResourceUtils.loadString("helpdesk_alert_default_positive_button"),
                    null
                    );
        }
        else if (message.length() < 10) {
            showAlert(
                    ResourceUtils.loadString("helpdesk_alert_message_title"),
                    ResourceUtils.loadString("helpdesk_alert_message_message"),
                    ResourceUtils.loadString("helpdesk_alert_default_positive_button"),
                    null
                    );
        }
        else if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            showAlert(
                    ResourceUtils.loadString("helpdesk_alert_email_title"),
                    ResourceUtils.loadString("helpdesk_alert_email_message"),
                    ResourceUtils.loadString("helpdesk_alert_default_positive_button"),
                    null
                    );
        }
        else if (selectedSubject == null) {
            showAlert(
                    ResourceUtils.loadString("helpdesk_alert_subject_type_title"),
                    ResourceUtils.loadString("helpdesk_alert_subject_type_message"),
                    ResourceUtils.loadString("helpdesk_alert_default_positive_button"),
                    null
                    );
        }
        else {
            Formatter f = new Formatter();
            // Puts a one-line device header first, then a blank line, then the user's text.
            String messageLong = f.format("Device Model: %s OS Version: %s App Version: %s UserID: %s\n\n%s",
                    deviceModel, osVersion, appVersion, userId, message)
                    .toString();

            // Maps the selected button's id to a topic tag; any id other than the three checked,
            // helpdesc_subject_other included, stays "other".
            String subjectType = "other";
            if (selectedSubject.getId() == ResourceUtils.id("helpdesc_subject_recovery")) {
                subjectType = "recovery";
            }
            else if (selectedSubject.getId() == ResourceUtils.id("helpdesc_subject_qg")) {
                subjectType = "qg";
            }
            else if (selectedSubject.getId() == ResourceUtils.id("helpdesc_subject_totems")) {
                subjectType = "totems";
            }

            // The language "ru" gives locale_id 0, and every other language gives 1.
            int localeId = 1;
            String locale   = BaseIntegration.getContext().getResources().getConfiguration().locale.getLanguage();
            if ("ru".equals(locale)) {
                localeId = 0;
            }

            JSONObject json = new JSONObject();
            try {
                JSONObject ticket = new JSONObject();
                JSONObject requester = new JSONObject();
                requester.put("name", email);
                requester.put("email", email);
                requester.put("locale_id", localeId);
                ticket.put("requester", requester);
                ticket.put("subject", subject);
                ticket.put("description", messageLong);
                // write all tags here
                JSONArray jsonTags = new JSONArray();
                // Static tags come first and the topic tag is appended last; for example tags
                // {"vip"} with the recovery button gives ["vip","recovery"].
                for (String tag : tags) jsonTags.put(tag);
                jsonTags.put(subjectType);
                ticket.put("tags", jsonTags);

                json.put("ticket", ticket);
            }
            catch (JSONException e) {
                // A JSON failure is only logged; the possibly incomplete object is still sent
                // below.
                Log.e(TAG, e.toString());
            }

            HelpdeskAsyncTask task = new HelpdeskAsyncTask(json);
            task.execute();

            // Closes the activity at once; the task reports the outcome through CommonUtilites
            // dialogs, not through this activity.
            finish();
        }
    }

    /**
     * Resets all four topic buttons to blue before marking the tapped one red, so when v is one of
     * the four, only it shows red.
     */
    public void onSubjectClick(View v) {
        findViewById(ResourceUtils.id("helpdesc_subject_recovery")).setBackgroundResource(ResourceUtils.drawable("helpdesk_button_blue"));
        findViewById(ResourceUtils.id("helpdesc_subject_qg")).setBackgroundResource(ResourceUtils.drawable("helpdesk_button_blue"));
        findViewById(ResourceUtils.id("helpdesc_subject_totems")).setBackgroundResource(ResourceUtils.drawable("helpdesk_button_blue"));
        findViewById(ResourceUtils.id("helpdesc_subject_other")).setBackgroundResource(ResourceUtils.drawable("helpdesk_button_blue"));
        v.setBackgroundResource(ResourceUtils.drawable("helpdesk_button_red"));

        selectedSubject = v;
    }

    /**
     * Sends one ticket per instance; the Integer params are not read.
     */
    class HelpdeskAsyncTask extends AsyncTask<Integer, Integer, Boolean> {
        private JSONObject json;
        private String encodedAuth;

        public HelpdeskAsyncTask(JSONObject json) {
            this.json = json;

            String auth = "support@helpdesk.example/token:YOUR_API_TOKEN";
            // NO_WRAP keeps the Base64 value on one line, because a line break inside the
            // Authorization header would corrupt the request.
            this.encodedAuth = Base64.encodeToString(auth.getBytes(), Base64.NO_WRAP);
        }

        @Override
        protected Boolean doInBackground(Integer... params) {
            CommonUtilites.showFullScreenProgressDailog();
            boolean error = true;
            HttpsURLConnection connect = null;

            try {
                // save last used email
                CommonUtilites.setAttribute("helpdesc_last_email_used", email);

                String url = "https://helpdesk.example/api/v2/tickets.json";

                URL object = new URL(url);

                connect = (HttpsURLConnection) object.openConnection();
                // Only the connect phase is limited to 10 seconds; no read timeout is set here.
                connect.setConnectTimeout(10000);
                connect.setRequestMethod("POST");
                connect.setRequestProperty("Content-Type","application/json");
                connect.setRequestProperty("Authorization", "Basic " + encodedAuth);
                // Enables a request body; it has to be set before getOutputStream is called.
                connect.setDoOutput(true);

                OutputStreamWriter os = new OutputStreamWriter(connect.getOutputStream());
                os.write(json.toString());
                os.flush();
                os.close();

                // Reading the status code finishes sending the request and waits for the reply.
                int responseCode = connect.getResponseCode();
                String responseMessage = connect.getResponseMessage();

                Log.d(TAG, "ResponseCode " + responseCode);
                Log.d(TAG, "ResponseMessage " + responseMessage);

                // Only 201 counts as success; any other code, 200 included, falls through to body
                // logging and the error dialog.
                if (responseCode == 201) {
                    error = false;

                    String message = ResourceUtils.loadString("helpdesk_alert_done_message");
                    message = message.replace("{email}", email);
                    String title = ResourceUtils.loadString("helpdesk_alert_done_title");

                    CommonUtilites.hideFullScreenProgressDailog();
                    CommonUtilites.showAlertDialog(
                            title,
                            message,
                            ResourceUtils.loadString("helpdesk_alert_default_positive_button")
                            );

                    return true;
                }

                // Logs the response body line by line for non-201 replies; if the stream throws,
                // the catch blocks below log it and error stays true.
                BufferedReader in = new BufferedReader(new InputStreamReader(connect.getInputStream()));
                String line;
                while ((line = in.readLine()) != null) {
                    Log.e(TAG, line);
                }
                in.close();

            } catch (MalformedURLException e) {
                // Each exception type is only logged, leaving error true so the failure dialog
                // follows.
                Log.e(TAG, e.toString());
            } catch (ProtocolException e) {
                Log.e(TAG, e.toString());
            } catch (IOException e) {
                Log.e(TAG, e.toString());
            } catch (Exception e) {
                Log.e(TAG, e.toString());
            } finally {
                // Releases the socket and any stream left open by an exception.
                if (connect != null) {
                    // Runs on every path, including the early return after a 201.
                    connect.disconnect();
                }
            }

            CommonUtilites.hideFullScreenProgressDailog();

            // Reached only on failure, because success returns inside the try; {email} in the
            // message is replaced with the shared static address.
            if (error) {
                String message = ResourceUtils.loadString("helpdesk_alert_send_error_message");
                message = message.replace("{email}", email);
                String title = ResourceUtils.loadString("helpdesk_alert_send_error_title");

                CommonUtilites.hideFullScreenProgressDailog();
                CommonUtilites.showAlertDialog(
                        title,
                        message,
                        ResourceUtils.loadString("helpdesk_alert_default_positive_button")
                );
            }

            return false;
        }
    }

    /**
     * Builds a non-cancelable dialog, so it closes only through its button; a null listener just
     * dismisses it.
     */
    public void showAlert(String title, String message, String positiveButtonText, final DialogInterface.OnClickListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title)
               .setMessage(message)
               .setCancelable(false)
               .setPositiveButton(positiveButtonText, listener);
        AlertDialog alert = builder.create();
        alert.show();
    }
}
