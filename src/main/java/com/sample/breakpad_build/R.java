package com.sample.breakpad_build;

public final class R {
    private R() {
        // Forbids construction of a utility class.
    }

    public static final class string {
        public static int app_name = 0x7f0f0038;

        private string() {}
    }
}
