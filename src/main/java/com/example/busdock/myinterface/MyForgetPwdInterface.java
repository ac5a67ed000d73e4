package com.example.busdock.myinterface;

/**
 * Callback for a password change keyed by mobile number, with the new password.
 */
public interface MyForgetPwdInterface {
    void change(String mobile,String newpassword);
}
