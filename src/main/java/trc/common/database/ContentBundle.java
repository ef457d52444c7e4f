package trc.common.database;

/**
 * The installed content bundle: its files on disk and the content database NatDat.db.
 */
public class ContentBundle {

	// ---- The bundle on disk and the content database ----

	// ---- Natural-medicine searches, browse lists, monographs and checkers ----

	// ---- Newsletter issues, articles, quizzes, detail documents and other content ----
}
