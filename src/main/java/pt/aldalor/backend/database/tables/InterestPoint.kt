package pt.aldalor.backend.database.tables

/** Named by APIInterface only; the app does not sync it. */
class InterestPoint
