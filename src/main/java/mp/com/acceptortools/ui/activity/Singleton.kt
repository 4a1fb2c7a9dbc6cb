package mp.com.acceptortools.ui.activity

class Singleton {

    // In the companion object, so one instance is shared by every caller.
    companion object {
        private var instance: Singleton? = null
        private fun Singleton() {}

        @Synchronized
        private fun createInstance() {
            // Checked again under the lock, since another thread may set it after the first check.
            if (instance == null) {
                // Qualified so the call reaches the constructor, not the member function named Singleton
                instance = mp.com.acceptortools.ui.activity.Singleton()
            }
        }

        fun getInstance(): Singleton? {
            // Skips the lock once set.
            if (instance == null) {
                createInstance()
            }
            return instance
        }
    }

}
