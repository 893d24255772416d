-- Stand-in for a subject's data package (tydata.db) from the vendor's server: sample data for
-- subject 101 (会计基础). stubs/server.py runs this into a fresh SQLite db and zips it as
-- 101/tydata.db, with a placeholder picture for every <img src> the rows name.
-- Tables and columns are the ones the app reads (ProductDataBaseHelper, ChapterListActivity,
-- ExamSettingActivity, GuideActivity). The app adds COLLECT_NOTE, EXAM_WRONG and EXAM_HISTORY itself.
-- Options are "<letter>.<text>" joined by -=~=-=~=-; CORRECT_ANSWER sets bit 2^n for the n-th right option.

-- ProductDataBaseHelper.onUpgrade adds the app's own tables when going from 4 to 5.
PRAGMA user_version = 4;

-- Chapter tree: groups (CHAPTER_PID -1), chapters, and the sub-chapters that hold questions.
CREATE TABLE TYKW_CHAPTER (CHAPTER_ID INTEGER PRIMARY KEY, CHAPTER_PID INTEGER, CHAPTER_NO INTEGER,
    CHILD_VALUE INTEGER, CHAPTER_TAKE INTEGER, CHAPTER_NAME TEXT);
INSERT INTO TYKW_CHAPTER VALUES (1, -1, 1, 3, 1, '第一篇 会计基础理论');
INSERT INTO TYKW_CHAPTER VALUES (11, 1, 2, 1, 1, '第一章 总论');
INSERT INTO TYKW_CHAPTER VALUES (111, 11, 3, 1, 1, '第一节 会计的概念与目标');
INSERT INTO TYKW_CHAPTER VALUES (112, 11, 4, 0, 1, '第二节 会计要素');
INSERT INTO TYKW_CHAPTER VALUES (12, 1, 5, 2, 1, '第二章 会计科目与借贷记账法');
INSERT INTO TYKW_CHAPTER VALUES (121, 12, 6, 2, 1, '第一节 会计科目');
INSERT INTO TYKW_CHAPTER VALUES (122, 12, 7, 2, 1, '第二节 借贷记账法');
INSERT INTO TYKW_CHAPTER VALUES (2, -1, 8, 4, 1, '第二篇 会计电算化');
INSERT INTO TYKW_CHAPTER VALUES (21, 2, 9, 4, 1, '第三章 会计电算化概述');
INSERT INTO TYKW_CHAPTER VALUES (211, 21, 10, 4, 1, '第一节 会计软件的应用');
INSERT INTO TYKW_CHAPTER VALUES (212, 21, 11, 4, 1, '第二节 会计软件的运行环境');

-- Question descriptions, one per style; exercises and exam conditions point here by QUESTION_ID.
CREATE TABLE TYKW_QUESTION (QUESTION_ID INTEGER PRIMARY KEY, QUESTION_TYPE INTEGER, QUESTION_TITLE TEXT,
    QUESTION_CONTENT TEXT);
INSERT INTO TYKW_QUESTION VALUES (1, 1, '单项选择题', '单项选择题：每小题备选答案中，只有一个符合题意的正确答案。');
INSERT INTO TYKW_QUESTION VALUES (2, 2, '多项选择题', '多项选择题：每小题备选答案中，有两个或两个以上符合题意的正确答案，多选、少选、错选均不得分。');
INSERT INTO TYKW_QUESTION VALUES (3, 5, '判断题', '判断题：判断每小题的表述是否正确，正确的选A，错误的选B。');
INSERT INTO TYKW_QUESTION VALUES (4, 3, '共用题干题', '共用题干题：以下提供若干个案例，每个案例下设若干道考题，请根据案例所给资料选择一个最佳答案。');
INSERT INTO TYKW_QUESTION VALUES (5, 8, '备选答案题', '备选答案题：每组考题共用列在考题前的备选答案，请为每道考题选择一个最合适的答案。');
INSERT INTO TYKW_QUESTION VALUES (6, 9, '配伍题', '配伍题：每组考题前列出若干备选答案，每个备选答案可以被选择一次、多次或不被选择。');
INSERT INTO TYKW_QUESTION VALUES (7, 6, '业务题', '业务题：根据所给资料编制会计分录。');
-- No exercise uses 8: the quick test draws its judge questions by QUESTION_TYPE alone.
INSERT INTO TYKW_QUESTION VALUES (8, 5, '判断题', '判断题：从全部判断题中随机抽取，正确的选A，错误的选B。');

-- Exercises: top-level rows have EXERCISES_PID -1 and TOP_ID = own id; sub-questions follow their root.
CREATE TABLE TYKW_EXERCISES (EXERCISES_ID INTEGER PRIMARY KEY, EXERCISES_PID INTEGER, TOP_ID INTEGER,
    CHAPTER_ID INTEGER, QUESTION_ID INTEGER, QUESTION_TYPE INTEGER, QUESTION_CODE INTEGER, VERSION INTEGER,
    CORRECT_ANSWER INTEGER, ANSWER TEXT, ANALYTICAL TEXT, CONTENT TEXT, EFFECTIVE INTEGER);
-- 111: seven single-choice questions (trial shows five)
INSERT INTO TYKW_EXERCISES VALUES (1001, -1, 1001, 111, 1, 1, 1, 1, 1,
    'A.核算与监督-=~=-=~=-B.预测与决策-=~=-=~=-C.计划与控制-=~=-=~=-D.分析与考核',
    '会计的基本职能是进行会计核算和实施会计监督。', '会计的基本职能是（ ）。', 1);
INSERT INTO TYKW_EXERCISES VALUES (1002, -1, 1002, 111, 1, 1, 2, 1, 4,
    'A.实物量度-=~=-=~=-B.劳动量度-=~=-=~=-C.货币量度-=~=-=~=-D.时间量度',
    '会计以货币为主要计量单位，实物量度和劳动量度为辅助计量单位。', '会计的主要计量单位是（ ）。', 1);
INSERT INTO TYKW_EXERCISES VALUES (1003, -1, 1003, 111, 1, 1, 3, 1, 2,
    'A.时间范围-=~=-=~=-B.空间范围-=~=-=~=-C.计量方法-=~=-=~=-D.记账方法',
    '会计主体假设界定了会计核算的空间范围，会计分期界定了时间范围。', '会计主体假设界定了会计核算的（ ）。', 1);
INSERT INTO TYKW_EXERCISES VALUES (1004, -1, 1004, 111, 1, 1, 4, 1, 2,
    'A.会计主体-=~=-=~=-B.持续经营-=~=-=~=-C.货币计量-=~=-=~=-D.权责发生制',
    '只有在持续经营的前提下，才有必要把经营期间划分为若干会计期间。', '会计分期假设的前提是（ ）。', 1);
INSERT INTO TYKW_EXERCISES VALUES (1005, -1, 1005, 111, 1, 1, 5, 1, 1,
    'A.公历1月1日至12月31日-=~=-=~=-B.4月1日至次年3月31日-=~=-=~=-C.7月1日至次年6月30日-=~=-=~=-D.由企业自行确定',
    '我国以公历年度为会计年度。', '我国企业的会计年度为（ ）。', 1);
INSERT INTO TYKW_EXERCISES VALUES (1006, -1, 1006, 111, 1, 1, 6, 1, 2,
    'A.收付实现制-=~=-=~=-B.权责发生制-=~=-=~=-C.实地盘存制-=~=-=~=-D.永续盘存制',
    '企业应当以权责发生制为基础进行会计确认、计量和报告。', '企业会计的确认、计量和报告应当以（ ）为基础。', 1);
INSERT INTO TYKW_EXERCISES VALUES (1007, -1, 1007, 111, 1, 1, 7, 1, 8,
    'A.可靠性-=~=-=~=-B.相关性-=~=-=~=-C.及时性-=~=-=~=-D.盈利性',
    '会计信息质量要求包括可靠性、相关性、可理解性、可比性、实质重于形式、重要性、谨慎性和及时性。',
    '下列各项中，不属于会计信息质量要求的是（ ）。', 1);
-- 112: multiple choice and judge
INSERT INTO TYKW_EXERCISES VALUES (1011, -1, 1011, 112, 2, 2, 1, 1, 11,
    'A.资产-=~=-=~=-B.负债-=~=-=~=-C.收入-=~=-=~=-D.所有者权益',
    '资产、负债和所有者权益反映财务状况；收入、费用和利润反映经营成果。',
    '下列各项中，属于反映财务状况的会计要素有（ ）。', 1);
INSERT INTO TYKW_EXERCISES VALUES (1012, -1, 1012, 112, 2, 2, 2, 1, 7,
    'A.库存现金-=~=-=~=-B.应收账款-=~=-=~=-C.原材料-=~=-=~=-D.无形资产',
    '无形资产属于非流动资产。', '下列各项中，属于流动资产的有（ ）。', 1);
INSERT INTO TYKW_EXERCISES VALUES (1013, -1, 1013, 112, 2, 2, 3, 1, 5,
    'A.销售商品收入-=~=-=~=-B.接受投资者投资-=~=-=~=-C.提供劳务收入-=~=-=~=-D.出售无形资产的净收益',
    '收入在日常活动中形成；接受投资增加所有者权益，出售无形资产的净收益属于利得。',
    '下列各项中，属于企业收入的有（ ）。', 1);
INSERT INTO TYKW_EXERCISES VALUES (1014, -1, 1014, 112, 3, 5, 4, 1, 2, 'A.正确-=~=-=~=-B.错误',
    '资产是企业拥有或者控制的资源，融资租入的固定资产虽不拥有所有权，也应确认为资产。',
    '资产必须是企业拥有所有权的资源。', 1);
INSERT INTO TYKW_EXERCISES VALUES (1015, -1, 1015, 112, 3, 5, 5, 1, 1, 'A.正确-=~=-=~=-B.错误',
    '所有者权益又称为净资产，是资产扣除负债后的剩余权益。',
    '所有者权益是企业资产扣除负债后由所有者享有的剩余权益。', 1);
INSERT INTO TYKW_EXERCISES VALUES (1016, -1, 1016, 112, 3, 5, 6, 1, 1, 'A.正确-=~=-=~=-B.错误',
    '费用是会导致所有者权益减少的、与向所有者分配利润无关的经济利益的总流出。',
    '费用会导致所有者权益减少。', 1);
-- 121: shared stem with sub-questions
INSERT INTO TYKW_EXERCISES VALUES (1021, -1, 1021, 121, 4, 3, 1, 1, 0, NULL, '略',
    '甲公司本月发生下列经济业务：（1）用银行存款5 000元购入原材料；（2）向银行借入短期借款20 000元。根据上述资料，回答下列问题。', 1);
INSERT INTO TYKW_EXERCISES VALUES (1022, 1021, 1021, 121, 4, 3, 1, 1, 1,
    'A.原材料-=~=-=~=-B.银行存款-=~=-=~=-C.应付账款-=~=-=~=-D.库存商品',
    '购入原材料，原材料增加记借方，银行存款减少记贷方。', '业务（1）应借记的会计科目是（ ）。', 1);
INSERT INTO TYKW_EXERCISES VALUES (1023, 1021, 1021, 121, 4, 3, 2, 1, 4,
    'A.银行存款-=~=-=~=-B.长期借款-=~=-=~=-C.短期借款-=~=-=~=-D.应付票据',
    '借入短期借款，负债增加记贷方。', '业务（2）应贷记的会计科目是（ ）。', 1);
INSERT INTO TYKW_EXERCISES VALUES (1024, -1, 1024, 121, 4, 3, 2, 1, 0, NULL, '略',
    '乙公司本月销售商品一批，售价10 000元，货款尚未收到（不考虑税费）。根据上述资料，回答下列问题。', 1);
INSERT INTO TYKW_EXERCISES VALUES (1025, 1024, 1024, 121, 4, 3, 1, 1, 1,
    'A.应收账款-=~=-=~=-B.应付账款-=~=-=~=-C.预收账款-=~=-=~=-D.主营业务收入',
    '货款尚未收到，形成债权，记入应收账款借方。', '该业务应借记（ ）。', 1);
INSERT INTO TYKW_EXERCISES VALUES (1026, 1024, 1024, 121, 4, 3, 2, 1, 2,
    'A.其他业务收入-=~=-=~=-B.主营业务收入-=~=-=~=-C.应收账款-=~=-=~=-D.库存商品',
    '销售商品属于主营业务，收入增加记贷方。', '该业务应贷记（ ）。', 1);
-- 122: alternative answers (the root holds only the options) and a matching group
INSERT INTO TYKW_EXERCISES VALUES (1031, -1, 1031, 122, 5, 8, 1, 1, 0, NULL, '略',
    'A.资产类-=~=-=~=-B.负债类-=~=-=~=-C.所有者权益类-=~=-=~=-D.损益类', 1);
INSERT INTO TYKW_EXERCISES VALUES (1032, 1031, 1031, 122, 5, 8, 1, 1, 1, NULL,
    '应收账款是企业的债权，属于资产类科目。', '“应收账款”属于（ ）。', 1);
INSERT INTO TYKW_EXERCISES VALUES (1033, 1031, 1031, 122, 5, 8, 2, 1, 4, NULL,
    '实收资本是投资者投入的资本，属于所有者权益类科目。', '“实收资本”属于（ ）。', 1);
INSERT INTO TYKW_EXERCISES VALUES (1034, 1031, 1031, 122, 5, 8, 3, 1, 8, NULL,
    '管理费用是期间费用，属于损益类科目。', '“管理费用”属于（ ）。', 1);
INSERT INTO TYKW_EXERCISES VALUES (1035, -1, 1035, 122, 6, 9, 2, 1, 0, NULL, '略',
    'A.借方-=~=-=~=-B.贷方-=~=-=~=-C.借方或贷方', 1);
INSERT INTO TYKW_EXERCISES VALUES (1036, 1035, 1035, 122, 6, 9, 1, 1, 1, NULL,
    '资产类账户借方登记增加额，贷方登记减少额。', '资产类账户的增加额记入（ ）。', 1);
INSERT INTO TYKW_EXERCISES VALUES (1037, 1035, 1035, 122, 6, 9, 2, 1, 2, NULL,
    '负债类账户贷方登记增加额，借方登记减少额。', '负债类账户的增加额记入（ ）。', 1);
-- 211: single choice (one with a picture), judge and a subjective question
INSERT INTO TYKW_EXERCISES VALUES (1041, -1, 1041, 211, 1, 1, 1, 1, 1,
    'A.账务处理-=~=-=~=-B.工资管理-=~=-=~=-C.固定资产管理-=~=-=~=-D.报表管理',
    '填制、审核记账凭证并登记账簿属于账务处理模块。',
    '下图所示的凭证录入界面属于会计软件的（ ）模块。<br/><img src="images/voucher.png"/>', 1);
INSERT INTO TYKW_EXERCISES VALUES (1042, -1, 1042, 211, 1, 1, 2, 1, 1,
    'A.账务处理模块-=~=-=~=-B.报表管理模块-=~=-=~=-C.工资管理模块-=~=-=~=-D.存货核算模块',
    '账务处理模块是会计软件的核心，其他模块的数据多汇总到账务处理模块。', '会计软件的核心模块是（ ）。', 1);
INSERT INTO TYKW_EXERCISES VALUES (1043, -1, 1043, 211, 3, 5, 3, 1, 2, 'A.正确-=~=-=~=-B.错误',
    '使用会计软件后，记账凭证仍须经审核后才能记账。', '使用会计软件记账后，会计人员不再需要审核记账凭证。', 1);
INSERT INTO TYKW_EXERCISES VALUES (1044, -1, 1044, 211, 7, 6, 4, 1, 0, NULL,
    '借：制造费用 2 000<br/>　　管理费用 1 000<br/>　贷：银行存款 3 000',
    '甲公司以银行存款支付本月水电费3 000元，其中生产车间2 000元，行政管理部门1 000元。请编制会计分录。', 1);

-- Exam types (segmented buttons) and child subjects (bits of the draw range).
CREATE TABLE TYKW_EXAM_TYPE (EXAM_TYPE_ID INTEGER PRIMARY KEY, EXAM_TYPE_NAME TEXT);
INSERT INTO TYKW_EXAM_TYPE VALUES (1, '模拟考试');
INSERT INTO TYKW_EXAM_TYPE VALUES (2, '快速测验');

CREATE TABLE TYKW_CHILD_SUBJECT (CHILD_VALUE INTEGER PRIMARY KEY, CHILD_NAME TEXT);
INSERT INTO TYKW_CHILD_SUBJECT VALUES (1, '会计基础理论');
INSERT INTO TYKW_CHILD_SUBJECT VALUES (2, '账务处理');
INSERT INTO TYKW_CHILD_SUBJECT VALUES (4, '会计电算化');

-- Draw conditions per exam type: how many questions of which description, the part's score and order.
-- ExamSettingActivity joins this with TYKW_QUESTION and reads the part name as QUESTION_NAME.
CREATE TABLE TYKW_EXAM_CONFIG (EXAM_ID INTEGER PRIMARY KEY, EXAM_TYPE_ID INTEGER, CHILD_VALUE INTEGER,
    QUESTION_ID INTEGER, QUESTION_NAME TEXT, EXAM_NUMBER INTEGER, EXAM_SCORE INTEGER, EXAM_NO INTEGER);
INSERT INTO TYKW_EXAM_CONFIG VALUES (1, 1, 0, 1, '一、单项选择题', 5, 20, 1);
INSERT INTO TYKW_EXAM_CONFIG VALUES (2, 1, 0, 2, '二、多项选择题', 2, 20, 2);
INSERT INTO TYKW_EXAM_CONFIG VALUES (3, 1, 0, 3, '三、判断题', 3, 15, 3);
INSERT INTO TYKW_EXAM_CONFIG VALUES (4, 1, 0, 4, '四、共用题干题', 1, 15, 4);
INSERT INTO TYKW_EXAM_CONFIG VALUES (5, 1, 0, 5, '五、备选答案题', 1, 15, 5);
INSERT INTO TYKW_EXAM_CONFIG VALUES (6, 1, 0, 6, '六、配伍题', 1, 15, 6);
INSERT INTO TYKW_EXAM_CONFIG VALUES (7, 1, 0, 7, '七、业务题', 0, 0, 7);
INSERT INTO TYKW_EXAM_CONFIG VALUES (8, 2, 0, 1, '一、单项选择题', 3, 50, 1);
INSERT INTO TYKW_EXAM_CONFIG VALUES (9, 2, 0, 8, '二、判断题', 2, 50, 2);

-- Exam guide: groups (GUIDE_PID -1) and HTML entries; one entry has no content.
CREATE TABLE TYKW_GUIDE (GUIDE_ID INTEGER PRIMARY KEY, GUIDE_PID INTEGER, GUIDE_NAME TEXT, GUIDE_CONTENT TEXT);
INSERT INTO TYKW_GUIDE VALUES (1, -1, '考试介绍', NULL);
INSERT INTO TYKW_GUIDE VALUES (2, -1, '备考指导', NULL);
INSERT INTO TYKW_GUIDE VALUES (11, 1, '考试题型与分值',
    '<h3>考试题型与分值</h3><table border="1"><tr><th>题型</th><th>题量</th><th>分值</th></tr><tr><td>单项选择题</td><td>5</td><td>20</td></tr><tr><td>多项选择题</td><td>2</td><td>20</td></tr><tr><td>判断题</td><td>3</td><td>15</td></tr><tr><td>其他题型</td><td>3</td><td>45</td></tr></table><p>满分100分，60分及格。</p>');
INSERT INTO TYKW_GUIDE VALUES (12, 1, '考试时间',
    '<h3>考试时间</h3><p>考试时长为90分钟，采用上机考试方式，交卷后即时显示成绩。</p>');
INSERT INTO TYKW_GUIDE VALUES (21, 2, '复习方法',
    '<h3>复习方法</h3><ol><li>先通读教材，理解会计要素与借贷记账法。</li><li>按章节练习，整理错题。</li><li>考前做两到三次模拟考试。</li></ol>');
INSERT INTO TYKW_GUIDE VALUES (22, 2, '常见问题', NULL);
