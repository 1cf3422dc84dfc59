/*
 * Event kinds used as TelemetryEvent.type; each is serialized by its constant name, so renaming
 * one changes its serialized value.
 */
package com.linkedin.audiencenetwork.core.telemetry

/**
 * The purpose of this enum is to centralize and define
 * keys for [TelemetryEvent.type] in one place.
 */
enum class TelemetryEventType {
    /** Network */
    NETWORK_REQUEST_RETRY_LIMIT_REACHED,

    /**
     * Bidder token events: cache failures, integrator reads, default creation and generation
     * outcomes.
     */
    BIDDER_TOKEN_WRITE_TO_CACHE_FAILED,
    BIDDER_TOKEN_READ_FROM_CACHE_FAILED,
    BIDDER_TOKEN_READ_BY_INTEGRATOR,
    DEFAULT_BIDDER_TOKEN_CREATED,
    BIDDER_TOKEN_GENERATION_COMPLETE,
    BIDDER_TOKEN_GENERATION_FAILED,

    /**
     * Access token fetch and cache failures.
     */
    ACCESS_TOKEN_FETCH_FAILED,
    ACCESS_TOKEN_READ_FROM_CACHE_FAILED,
    ACCESS_TOKEN_WRITE_TO_CACHE_FAILED,

    CLIENT_INFO_WRITE_TO_CACHE_FAILED,

    /**
     * Candidate fetch and cache failures, plus a fetch that resolved to an empty list.
     */
    CANDIDATES_FETCH_FAILED,
    CANDIDATES_WRITE_TO_CACHE_FAILED,
    CANDIDATES_READ_FROM_CACHE_FAILED,
    CANDIDATES_FETCH_RESOLVED_TO_EMPTY_LIST,

    MODEL_DOWNLOAD_FROM_AMBRY_FAILED,
    MODEL_INFO_FETCH_FAILED,
    MODEL_INFO_WRITE_TO_CACHE_FAILED,
    MODEL_INFO_READ_FROM_CACHE_FAILED,
    MODEL_COMPILE_FAILED,

    GROUP_RANKER_SCORE_BELOW_THRESHOLD,
    MODEL_PREDICTION_FAILED,
    MODEL_INITIALIZATION_FAILED,
}
