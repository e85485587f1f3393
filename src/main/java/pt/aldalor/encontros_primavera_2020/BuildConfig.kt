/*
 * Lists the info themes that sync pulls. Each theme gets one paged request chain and one
 * SYNC_DATE_INFO_<theme> date, so a newly added entry starts syncing from FIRST_SYNC_DATE.
 */
package pt.aldalor.encontros_primavera_2020

/**
 * Build constants. The themes are the back office's info themes, read by position in MainMenu.kt.
 */
object BuildConfig {
    val THEMES_ARRAY_NOT_PARSED = arrayOf(
        "EVENTO", "ORADORES", "INFO", "GALERIA", "CONVITE", "APRESENTACOES", "COMUNICACOES", "POSTERES",
        "NOTICIAS", "PATROCINADORES"
    )
}
