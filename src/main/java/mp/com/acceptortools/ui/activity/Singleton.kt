package mp.com.acceptortools.ui.activity

class Singleton private constructor() {

    // In the companion object, so one instance is shared by every caller.
    companion object {
        private var instance: Singleton? = null

        @Synchronized
        private fun createInstance() {
            // Checked again under the lock, since another thread may set it after the first check.
            if (instance == null) {
                instance = Singleton()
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
