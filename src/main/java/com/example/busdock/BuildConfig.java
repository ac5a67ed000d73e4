package com.example.busdock;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
