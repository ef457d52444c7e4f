-- Schema of the content database NatDat.db (our format): only the tables and columns that the
-- app's queries read. The test helper trc.common.TestBundle runs it statement by statement: each
-- ends with ';' at the end of a line, and comments are whole lines starting with '--'.

-- ---- Monographs, searches, browse lists and checkers ----

-- Natural medicines. Text fields are BLOBs; the counts are of the brands holding it (all, with a
-- Canadian NPN, USP verified); AltModality is 1 for an alternative treatment modality.
CREATE TABLE Product (ProductID INTEGER PRIMARY KEY, Name TEXT, AlternateName BLOB, BotanicalName BLOB, ProductUse BLOB, Safety BLOB, Effectiveness BLOB, ActiveIngredient BLOB, AdverseReaction BLOB, HerbInteraction BLOB, DrugInteraction BLOB, FoodInteraction BLOB, DiseaseInteraction BLOB, LabInteraction BLOB, Dosage BLOB, NutrientDepletion BLOB, Comments BLOB, USPVerifiedCount INTEGER, CanadaNPNCount INTEGER, ProductCount INTEGER, AltModality INTEGER, AdditionalTerms BLOB);
-- Commercial products (brands), named "Brand by Manufacturer". Ingredients, LinkText and Comments
-- are BLOBs; CanadaNPN and CanadaDINHM plain text, NULL when none; Rating the NMBER rating 1-10, -1
-- when unrated; USPVerified, CLTested and FixedCombination (a fixed herbal combination) are 0 or 1.
CREATE TABLE Brand (BrandID INTEGER PRIMARY KEY, Name TEXT, Ingredients BLOB, LinkText BLOB, Comments BLOB, USPVerified INTEGER, CLTested INTEGER, Quality INTEGER, RouteOfAdministration INTEGER, Homeopathic INTEGER, Rating INTEGER, CanadaNPN TEXT, CanadaDINHM TEXT, FixedCombination INTEGER);
-- The natural medicines a brand holds.
CREATE TABLE BrandIngredients (BrandID INTEGER, ProductID INTEGER);
-- Drugs of the checkers.
CREATE TABLE NDInteractDrugs (DrugID INTEGER PRIMARY KEY, Name TEXT);
-- A natural medicine's interaction with a drug: Severity 0 high, 1 moderate, 2 mild, 3
-- insignificant; Occurrence 0 likely, 1 probable, 2 possible, 3 unlikely; LevelOfEvidence a letter;
-- InteractionText HTML.
CREATE TABLE NDInteractSearch (InteractionID INTEGER PRIMARY KEY, ProductID INTEGER, DrugID INTEGER, Severity INTEGER, Occurrence INTEGER, LevelOfEvidence TEXT, InteractionText TEXT);
-- A nutrient (natural medicine) that a drug depletes: Rating 0 major, 1 moderate, 2
-- insignificant, 3 insufficient evidence.
CREATE TABLE NDNutrientDepletionSearch (DrugID INTEGER, ProductID INTEGER, Rating INTEGER, DepletionText TEXT);
-- Diseases and conditions, and how well natural medicines work for them (RatingID 1 the best).
CREATE TABLE NDDiseases (DiseaseID INTEGER PRIMARY KEY, Name TEXT);
CREATE TABLE NDDiseaseEffectiveMap (DiseaseID INTEGER, ProductID INTEGER, RatingID INTEGER, EffectiveText TEXT);
CREATE TABLE NDEffectiveRatings (RatingID INTEGER PRIMARY KEY, Rating TEXT);

-- ---- Newsletter issues, articles, quizzes, detail documents and other content ----

-- Articles of the issue dated NewsletterDate ('yyyy-MM-dd 00:00:00'); Content is HTML; DetailID
-- names the article's detail document, NULL when it has none.
CREATE TABLE Newsletter (NewsLetterID INTEGER PRIMARY KEY, NewsletterDate TEXT, Section TEXT, Topic TEXT, ViewOrder INTEGER, Content TEXT, DetailID INTEGER);
-- One question of quiz QuizID for the article; CorrectAnswer is a letter A-D, unused answers NULL.
CREATE TABLE Quiz (NewsLetterID INTEGER, QuizID INTEGER, QuestionNo INTEGER, Question TEXT, CorrectAnswer TEXT, AnswerA TEXT, AnswerB TEXT, AnswerC TEXT, AnswerD TEXT);
-- Detail documents the bundle holds; one it lacks is only available online.
CREATE TABLE DetailDocument (DetailID INTEGER PRIMARY KEY, Title TEXT);
CREATE TABLE DetailDocumentSection (DetailID INTEGER, ViewOrder INTEGER, SectionName TEXT, Content TEXT);
-- Offline HTML pages of Other menu items.
CREATE TABLE OtherContent (OtherContentID INTEGER PRIMARY KEY, Title TEXT, Content TEXT);
