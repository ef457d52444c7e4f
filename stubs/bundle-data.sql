-- Sample rows of the content database NatDat.db of the sample bundle (stubs/bundle), run after
-- stubs/schema.sql by the test helper trc.common.TestBundle. As in the schema, each statement ends
-- with ';' at the end of a line and comments are whole lines starting with '--'. Text fields that
-- the code reads through ContentBundle.decrypt_string_from_bytes are BLOBs of UTF-8 text, written
-- CAST('text' AS BLOB).

-- ---- Monographs, searches, browse lists and checkers ----

-- Natural medicines: Ginkgo (with brands 1-3, interactions with warfarin and aspirin), Panax
-- ginseng, coenzyme Q10 (depleted by atorvastatin), St. John's wort and one alternative treatment
-- modality, acupuncture.
INSERT INTO Product VALUES (1, 'Ginkgo', CAST('Maidenhair Tree' AS BLOB), CAST('Ginkgo biloba' AS BLOB), CAST('Memory loss and dementia.' AS BLOB), CAST('<b>LIKELY SAFE</b> when the leaf extract is taken by mouth (1234,5678).' AS BLOB), CAST('<div class="monosubheading">POSSIBLY EFFECTIVE</div>Dementia.' AS BLOB), CAST('Flavonoids and terpenoids.' AS BLOB), CAST('Mild stomach upset and headache.' AS BLOB), CAST('Herbs that slow blood clotting.' AS BLOB), CAST('Warfarin, aspirin.' AS BLOB), NULL, NULL, NULL, CAST('120-240 mg daily.' AS BLOB), NULL, CAST('Do not eat the seeds.' AS BLOB), 1, 1, 3, 0, NULL),
 (2, 'Ginseng, Panax', NULL, CAST('Panax ginseng' AS BLOB), CAST('Fatigue.' AS BLOB), CAST('POSSIBLY SAFE short term.' AS BLOB), NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL, 0, 0, 0, 0, NULL),
 (3, 'Coenzyme Q10', NULL, NULL, CAST('Heart failure.' AS BLOB), CAST('LIKELY SAFE for most adults.' AS BLOB), CAST('Heart failure.' AS BLOB), NULL, CAST('Nausea.' AS BLOB), NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL, 0, 0, 1, 0, NULL),
 (4, 'St. John''s Wort', NULL, CAST('Hypericum perforatum' AS BLOB), CAST('Depression.' AS BLOB), CAST('LIKELY SAFE short term.' AS BLOB), NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL, 0, 0, 0, 0, NULL),
 (5, 'Acupuncture', NULL, NULL, CAST('Pain, often with herbs.' AS BLOB), NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL, 0, 0, 0, 1, NULL);
INSERT INTO Brand VALUES (1, 'Ginkgo Gold by Nature Farms', CAST('Ginkgo leaf extract 120 mg' AS BLOB), CAST('Ginkgo leaf extract 120 mg' AS BLOB), CAST('Take with food.' AS BLOB), 1, 1, 1, 1, 0, 8, '80012345', NULL, 0),
 (2, 'Ginkgo Biloba Extract by Acme Herbs', CAST('Ginkgo 60 mg' AS BLOB), CAST('Ginkgo 60 mg' AS BLOB), NULL, 0, 0, 0, 1, 0, -1, NULL, NULL, 0),
 (3, 'Cardio Blend by Acme Herbs', CAST('Ginkgo 40 mg, coenzyme Q10 100 mg' AS BLOB), CAST('Ginkgo 40 mg, coenzyme Q10 100 mg' AS BLOB), NULL, 0, 0, 0, 1, 0, 5, NULL, '02240000', 1);
INSERT INTO BrandIngredients VALUES (1, 1), (2, 1), (3, 1), (3, 3);
INSERT INTO NDInteractDrugs VALUES (1, 'Warfarin'), (2, 'Atorvastatin'), (3, 'Aspirin');
INSERT INTO NDInteractSearch VALUES (1, 1, 1, 1, 1, 'B', 'Ginkgo might slow blood clotting. With <b>warfarin</b> it might raise the chance of bleeding.'),
 (2, 4, 1, 0, 0, 'A', 'St. John''s wort lowers the effect of warfarin.'),
 (3, 1, 3, 1, 2, 'C', 'Ginkgo and aspirin both slow blood clotting.'),
 (4, 3, 1, 1, 2, 'C', 'Coenzyme Q10 might lower the effect of warfarin.');
INSERT INTO NDNutrientDepletionSearch VALUES (2, 3, 1, 'Atorvastatin can lower coenzyme Q10 levels.<br>A supplement may help.');
INSERT INTO NDDiseases VALUES (1, 'Anxiety'), (2, 'Dementia'), (3, 'Heart failure');
INSERT INTO NDDiseaseEffectiveMap VALUES (2, 1, 3, 'Ginkgo leaf extract seems to improve dementia symptoms a little.'), (2, 2, 7, 'Panax ginseng has not been studied enough for dementia.'), (3, 3, 3, 'Coenzyme Q10 may improve heart failure symptoms.');
INSERT INTO NDEffectiveRatings VALUES (1, 'Effective'), (2, 'Likely Effective'), (3, 'Possibly Effective'), (4, 'Possibly Ineffective'), (5, 'Likely Ineffective'), (6, 'Ineffective'), (7, 'Insufficient Evidence');

-- ---- Newsletter issues, articles, quizzes, detail documents and other content ----

-- The issue of menu_Newsletters.xml (01/01/2024): article 1 links to detail document 1, to
-- article 2 and to its own issue; articles 2 and 3 carry the two questions of quiz 7.
INSERT INTO Newsletter VALUES (1, '2024-01-01 00:00:00', 'Research', 'Vitamin D and bones', 1, '<p>Vitamin D helps the body absorb calcium.</p><p><a href="http://www.sitefive.example/nd/ArticleDD.aspx?pt=2&dd=1">Vitamin D in depth</a> <a href="http://www.sitefive.example/nd/Article.aspx?pt=1&dd=2">Melatonin and sleep</a> <a href="http://www.sitefive.example/nd/Newsletter.aspx?pt=25&is=2401">This issue</a></p>', 1);
INSERT INTO Newsletter VALUES (2, '2024-01-01 00:00:00', 'Safety', 'Melatonin and sleep', 2, '<p>Melatonin taken before bedtime shortens the time to fall asleep.</p>', NULL);
INSERT INTO Newsletter VALUES (3, '2024-01-01 00:00:00', 'Safety', 'St. John''s wort interactions', 3, '<p>St. John''s wort lowers the blood levels of many drugs.</p>', NULL);
INSERT INTO Quiz VALUES (2, 7, 1, 'When is melatonin best taken?', 'B', 'In the morning', 'Before bedtime', 'With coffee', NULL);
INSERT INTO Quiz VALUES (3, 7, 2, 'St. John''s wort lowers the blood levels of many what?', 'A', 'Drugs', 'Vitamins', NULL, NULL);
INSERT INTO DetailDocument VALUES (1, 'Vitamin D in depth');
INSERT INTO DetailDocumentSection VALUES (1, 1, 'Sources', '<p>Sunlight, oily fish and fortified milk.</p>');
INSERT INTO DetailDocumentSection VALUES (1, 2, 'Dosing', '<p>Adults need 600 to 800 IU of vitamin D a day.</p>');
INSERT INTO OtherContent VALUES (1, 'About', '<h2>About this app</h2><p>A reference on herbs, vitamins and supplements.</p>');
