/*
 * Enumerates four data-source strategy names, two of them prefixed for tests.
 */
package de.fenrevia.funke_newsapp.data.app.repository;

public enum DataSourceStrategy {
    CLOUD_ONLY, ANY, TEST_CACHE_ONLY, TEST_DISK_ONLY
}
