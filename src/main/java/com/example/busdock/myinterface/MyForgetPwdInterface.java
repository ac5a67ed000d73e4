package com.example.busdock.myinterface;

/**
 * Callback for a password change, with the SMS code the user entered and the mobile number it
 * was sent to.
 */
public interface MyForgetPwdInterface {
    void change(String smsCode,String phoneNum);
}
