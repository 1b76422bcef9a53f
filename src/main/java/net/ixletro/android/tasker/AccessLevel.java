package net.ixletro.android.tasker;

// What the external app needs granted to do the request
public enum AccessLevel {
    Developer
}
