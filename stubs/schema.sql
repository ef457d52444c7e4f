-- Schema of the content database NatDat.db (our format): only the tables and columns that the
-- app's queries read.

-- ---- Monographs, searches, browse lists and checkers ----

-- ---- Newsletter issues, articles, quizzes, detail documents and other content ----
