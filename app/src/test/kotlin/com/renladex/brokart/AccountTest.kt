/*
 * Robolectric tests that drive the login, registration, OTP and forgot-password screens by typing
 * and clicking against the server fixture from AppTest. They check field errors, toasts, dialogs,
 * stored preferences and started intents. Server replies are awaited with waitUntil, while input
 * errors are asserted straight after the click. Tests steer replies by changing a user's blocked
 * or status field in server.users between steps, and take real codes from the SMS texts the server
 * records. Activities started by a screen are not launched automatically, so the tests start them
 * from the captured intent.
 */
package com.renladex.brokart

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.google.android.gms.auth.api.phone.SmsRetriever
import com.google.android.gms.common.api.CommonStatusCodes
import com.google.android.gms.common.api.Status
import com.renladex.brokart.pushNotification.UpdateTokenService
import com.renladex.brokart.ui.forgotpassword.ForgotPasswordActivity
import com.renladex.brokart.ui.home.HomeActivity
import com.renladex.brokart.ui.login.LoginActivity
import com.renladex.brokart.ui.otp.OtpValidationActivity
import com.renladex.brokart.ui.profile.ProfileActivity
import com.renladex.brokart.ui.register.RegistrationActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** Jobs 15 to 18: login, registration, OTP validation and forgot password. */
class AccountTest : AppTest() {

    private fun Activity.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)
    private fun Activity.click(id: Int) = findViewById<View>(id).performClick()
    /**
     * Returns null when the field shows no error, so comparing with an expected message fails
     * rather than throwing.
     */
    private fun Activity.error(id: Int) = findViewById<EditText>(id).error?.toString()

    /**
     * Each attempt starts a fresh LoginActivity, so earlier errors or progress state never carry
     * into the next check.
     */
    private fun login(phone: String, password: String): LoginActivity {
        val activity = start(LoginActivity::class.java)
        activity.type(R.id.loginPhoneNumber, phone)
        activity.type(R.id.loginPassword, password)
        activity.click(R.id.loginSubmit)
        return activity
    }

    private fun register(name: String, phone: String, password: String, confirm: String): RegistrationActivity {
        val activity = start(RegistrationActivity::class.java)
        activity.type(R.id.fullName, name)
        activity.type(R.id.phoneNumber, phone)
        activity.type(R.id.password, password)
        activity.type(R.id.confirmPassword, confirm)
        activity.click(R.id.registerButton)
        return activity
    }

    /** The code in the newest SMS the stub sent to [phone]. */
    private fun sentCode(phone: String) = server.lastSms(phone)!!.substringAfter("code is").trim()

    /**
     * nextStartedService removes the oldest recorded service start, so each call checks the next
     * start in order.
     */
    private fun assertTokenUploadStarted(userId: String) {
        val service = shadowOf(app).nextStartedService
        assertEquals(UpdateTokenService::class.java.name, service.component!!.className)
        assertEquals(userId, service.getStringExtra(string(R.string.user_id)))
    }

    @Test
    fun loginStoresTheUserAndStartsTokenUpload() {
        val activity = login("9876543210", "secret123")
        // Waiting for isFinishing waits for the asynchronous login reply, since the screen
        // finishes only in its reply callbacks.
        waitUntil { activity.isFinishing }
        // User "1" is the fixture account behind 9876543210 and secret123, which the other tests
        // reuse.
        assertEquals("1", preference.getUserId())
        assertEquals("Test User", preference.getName())
        assertTokenUploadStarted("1")

        // The finished activity can still start screens; assertStarted returns the captured
        // intent.
        activity.click(R.id.loginRegister)
        assertStarted(activity, RegistrationActivity::class.java)
        activity.click(R.id.loginForgotPassword)
        assertStarted(activity, ForgotPasswordActivity::class.java)
    }

    @Test
    fun loginChecksItsInputsBeforeAsking() {
        val shortPhone = login("98765", "secret123")
        assertEquals(string(R.string.invalid_phonenumber), shortPhone.error(R.id.loginPhoneNumber))
        val shortPassword = login("9876543210", "12345")
        assertEquals(string(R.string.invalid_password), shortPassword.error(R.id.loginPassword))
        // A wrong password passes the local checks, so the server's own message comes back as the
        // toast.
        login("9876543210", "wrong-password")
        waitUntil { toast() != null }
        assertEquals("Invalid phone number or password", toast())
    }

    @Test
    fun blockedAndUnverifiedAccounts() {
        server.users["1"]!!.blocked = true
        login("9876543210", "secret123")
        assertEquals(string(R.string.account_blocked_msg), dialogMessage())

        server.users["1"]!!.blocked = false
        // With status 0 the account counts as unverified: login is expected to send a fresh code
        // SMS and forward to OTP with otp_type 1.
        server.users["1"]!!.status = 0
        val activity = login("9876543210", "secret123")
        waitUntil { activity.isFinishing }
        val otp = assertStarted(activity, OtpValidationActivity::class.java)
        assertEquals(1, otp.getIntExtra(string(R.string.otp_type), 0))
        assertEquals("1", otp.getStringExtra(string(R.string.user_id)))
        assertTrue(server.lastSms("9876543210")!!.startsWith("Your code is"))
    }

    @Test
    fun registrationThenOtpFromSmsVerifiesTheAccount() {
        val registration = register("Ravi", "9000000001", "secret1", "secret1")
        waitUntil { registration.isFinishing }
        // single also fails if the phone was stored more than once.
        val user = server.users.values.single { it.phone == "9000000001" }
        assertEquals(0, user.status)
        val otpIntent = assertStarted(registration, OtpValidationActivity::class.java)
        assertEquals(1, otpIntent.getIntExtra(string(R.string.otp_type), 0))

        // Started from the captured intent, so it carries the phone, user id and otp_type the
        // registration screen set.
        val otp = start(OtpValidationActivity::class.java, otpIntent)
        // The broadcast copies what SMS Retriever delivers, a SUCCESS status and the whole
        // message, and the input is then expected to hold only the code.
        app.sendBroadcast(Intent(SmsRetriever.SMS_RETRIEVED_ACTION)
            .putExtra(SmsRetriever.EXTRA_STATUS, Status(CommonStatusCodes.SUCCESS))
            .putExtra(SmsRetriever.EXTRA_SMS_MESSAGE, server.lastSms("9000000001")))
        // Idling the main looper delivers the broadcast to the screen's receiver before the input
        // is read.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(sentCode("9000000001"), otp.findViewById<EditText>(R.id.otpInput).text.toString())

        otp.click(R.id.otpSubmit)
        waitUntil { otp.isFinishing }
        // A correct code flips the user's status to 1 on the server.
        assertEquals(1, user.status)
        assertEquals(user.id, preference.getUserId())
        assertTokenUploadStarted(user.id)
        assertEquals("registration", assertStarted(otp, ProfileActivity::class.java).getStringExtra("intent_source"))

        // a second OTP screen in the same run, after forgot password, still starts and validates
        val form = start(ForgotPasswordActivity::class.java)
        form.type(R.id.forgotPasswordPhone, "9000000001")
        form.click(R.id.forgotPasswordSubmit)
        waitUntil { form.isFinishing }
        val again = start(OtpValidationActivity::class.java, assertStarted(form, OtpValidationActivity::class.java))
        again.type(R.id.otpInput, sentCode("9000000001"))
        again.click(R.id.otpSubmit)
        waitUntil { again.isFinishing }
        assertStarted(again, HomeActivity::class.java)
    }

    @Test
    fun registrationChecksItsInputs() {
        // Each form has exactly one bad field, checked in the presenter's order; the errors appear
        // without waiting because validation reports before any call.
        assertEquals(string(R.string.invalid_name), register("", "9000000001", "secret1", "secret1").error(R.id.fullName))
        assertEquals(string(R.string.invalid_phonenumber), register("Ravi", "900", "secret1", "secret1").error(R.id.phoneNumber))
        assertEquals(string(R.string.invalid_password), register("Ravi", "9000000001", "sec", "sec").error(R.id.password))
        assertEquals(string(R.string.password_mismatch), register("Ravi", "9000000001", "secret1", "secret2").error(R.id.confirmPassword))
        // A valid form for the fixture's phone reaches the server, whose refusal arrives as a
        // toast.
        val existing = register("Ravi", "9876543210", "secret1", "secret1")
        waitUntil { toast() != null }
        assertEquals("Phone number already registered", toast())
        existing.click(R.id.existingUser)
        assertTrue(existing.isFinishing)
    }

    @Test
    fun otpCountdownResendAndWrongCodes() {
        // The intent is built by hand, so no registration is needed to reach the countdown.
        val otp = start(OtpValidationActivity::class.java, Intent(app, OtpValidationActivity::class.java)
            .putExtra(string(R.string.phone_number), "9876543210").putExtra(string(R.string.user_id), "1")
            .putExtra(string(R.string.otp_type), 1))
        // idleFor advances the paused main looper's clock and runs what falls due, so the
        // countdown ticks without real time passing; one second in, it reads 58.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals(string(R.string.otp_seconds_left, 58L), otp.findViewById<TextView>(R.id.otpTimer).text.toString())
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60))
        assertEquals(View.VISIBLE, otp.findViewById<View>(R.id.otpResend).visibility)

        otp.click(R.id.otpResend)
        waitUntil { toast() != null }
        assertEquals(string(R.string.otp_resent), toast())
        assertTrue(server.lastSms("9876543210") != null)

        // A two-digit code is refused locally, so its error is checked straight after the click.
        otp.type(R.id.otpInput, "12")
        otp.click(R.id.otpSubmit)
        assertEquals(string(R.string.invalid_otp), otp.error(R.id.otpInput))
        // Picks a code sure to differ from the one just sent, so the server refuses it by value
        // and answers with its own message.
        val wrong = if (server.lastSms("9876543210")!!.endsWith("0000")) "1111" else "0000"
        otp.type(R.id.otpInput, wrong)
        otp.click(R.id.otpSubmit)
        waitUntil { toast() == "Invalid OTP" }
    }

    @Test
    fun forgotPasswordSendsACodeAndTheOtpSignsIn() {
        val form = start(ForgotPasswordActivity::class.java)
        form.type(R.id.forgotPasswordPhone, "98765")
        form.click(R.id.forgotPasswordSubmit)
        assertEquals(string(R.string.invalid_phonenumber), form.error(R.id.forgotPasswordPhone))

        // A blocked account is refused at the forgot-password step with the same dialog as login.
        server.users["1"]!!.blocked = true
        form.type(R.id.forgotPasswordPhone, "9876543210")
        form.click(R.id.forgotPasswordSubmit)
        assertEquals(string(R.string.account_blocked_msg), dialogMessage())

        server.users["1"]!!.blocked = false
        // The field still holds the valid number, so a click alone retries.
        form.click(R.id.forgotPasswordSubmit)
        waitUntil { form.isFinishing }
        val otpIntent = assertStarted(form, OtpValidationActivity::class.java)
        // otp_type 2 marks the forgot-password flow, which ends at Home instead of the profile.
        assertEquals(2, otpIntent.getIntExtra(string(R.string.otp_type), 0))

        val otp = start(OtpValidationActivity::class.java, otpIntent)
        otp.type(R.id.otpInput, sentCode("9876543210"))
        otp.click(R.id.otpSubmit)
        waitUntil { otp.isFinishing }
        assertEquals("1", preference.getUserId())
        assertStarted(otp, HomeActivity::class.java)
        // The sign-in stored a phone number as well as the user id.
        assertNotEquals("", preference.getPhoneNumber())
    }
}
