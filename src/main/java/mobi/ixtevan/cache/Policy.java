package mobi.ixtevan.cache;

/**
 * Decides from an entry's Meta whether a cached value may be returned.
 */
public interface Policy {

	/**
	 * Returning true hands back the cached value; returning false makes the read return null.
	 */
	boolean useCache(Meta meta);

	/**
	 * Ready-made policies; times are in milliseconds.
	 */
	public static final class Factory {

		private Factory() {
		}

		public static Policy AlwaysUseCache() {
			return new Policy() {
				@Override
				public boolean useCache(Meta meta) {
					return true;
				}
			};
		}

		/**
		 * Accepts entries created less than millis ago.
		 */
		public static Policy UseCacheWhenAgeLessThan(final long millis) {
			return new Policy() {
				@Override
				public boolean useCache(Meta meta) {
					// The test is strict, so an entry exactly millis old is rejected, and with
					// millis 0 every entry is rejected.
					return System.currentTimeMillis() - meta.getDateCreated() < millis;
				}
			};
		}

		/**
		 * Accepts entries last read (or written) at most millis ago.
		 */
		public static Policy UseCacheWhenLastAccessNotOlderThan(final long millis) {
			return new Policy() {
				@Override
				public boolean useCache(Meta meta) {
					// The test is inclusive, and each accepted read refreshes last access, so an
					// entry read often enough never expires.
					return System.currentTimeMillis() - meta.getLastAccess() <= millis;
				}
			};
		}
	}
}
