-- Stand-in for SQL Server, used for runs: demo rows for the start (one school, one account of each type,
-- three students whose parents log in with Mobile and Password, the block's schools). Loaded by sqlserver.StandInServer.

INSERT INTO userLogin (UserName, Password, AccStatus, AccType, Email, Phone, Schcd, IsAttendance, IsSMS, blkcd, totalSMS, SchInitial, isEmailNote, Village, block, city, State, Schcat, schmgt, SchName, Address, District)
VALUES ('06070100101', 'school123', 'Active', 'School', 'school1@example.com', '9876500001', '06070100101', 'Yes', 'Yes', '060701', 100, 'GSSS', 'Yes', 'Demo Village', 'Demo Block', 'Panipat', 'Haryana', '1', '1', 'Govt Sr Sec School Demo', 'Main Road, Demo Village', 'Panipat');
INSERT INTO userLogin (UserName, Password, AccStatus, AccType, Email, Phone, Schcd, IsAttendance, IsSMS, blkcd, totalSMS, SchInitial, isEmailNote, Village, block, city, State, Schcat, schmgt, SchName, Address, District)
VALUES ('teacher1', 'teacher123', 'Active', 'Teacher', 'teacher1@example.com', '9876500002', '06070100101', 'Yes', 'Yes', '060701', 0, 'GSSS', 'No', 'Demo Village', 'Demo Block', 'Panipat', 'Haryana', '1', '1', 'Govt Sr Sec School Demo', 'Main Road, Demo Village', 'Panipat');
INSERT INTO userLogin (UserName, Password, AccStatus, AccType, Email, Phone, Schcd, blkcd, totalSMS, District)
VALUES ('admin1', 'admin123', 'Active', 'Admin', 'admin1@example.com', '9876500003', '06070100101', '060701', 0, 'Panipat');
INSERT INTO userLogin (UserName, Password, AccStatus, AccType, Email, Phone, Schcd, blkcd, totalSMS, SchInitial, SchName, District)
VALUES ('transport1', 'transport123', 'Active', 'Transport', 'transport1@example.com', '9876500004', '06070100101', '060701', 0, 'GSSS', 'Govt Sr Sec School Demo', 'Panipat');

INSERT INTO Steps_studata (StudentName, FatherName, MotherName, DOB, GenderId, SocialCatId, ReligionId, Ac_Year, BlkCd, VilCd, SchCd, AdmnNo, BPL_YN, CurClass, DisabilityId, Stream, Email, Mobile, ClSec, Status, SRNNo, TransportFacility, Location, adminType, Password)
VALUES ('Aarav Kumar', 'Ramesh Kumar', 'Sunita Devi', '2002-03-05', '1', '1', '1', '2016-17', '060701', '060701001', '06070100101', 'A101', 'N', '10', '0', 'General', 'ramesh@example.com', '9876511111', 'A', 'InSchool', '1001', 'Yes', 'Demo Village', 'New', 'parent123');
INSERT INTO Steps_studata (StudentName, FatherName, MotherName, DOB, GenderId, SocialCatId, ReligionId, Ac_Year, BlkCd, VilCd, SchCd, AdmnNo, BPL_YN, CurClass, DisabilityId, Stream, Email, Mobile, ClSec, Status, SRNNo, TransportFacility, Location, adminType, Password)
VALUES ('Diya Kumar', 'Ramesh Kumar', 'Sunita Devi', '2004-12-17', '2', '1', '1', '2016-17', '060701', '060701001', '06070100101', 'A102', 'N', '8', '0', 'General', 'ramesh@example.com', '9876511111', 'A', 'InSchool', '1002', 'Yes', 'Demo Village', 'New', 'parent123');
INSERT INTO Steps_studata (StudentName, FatherName, MotherName, DOB, GenderId, SocialCatId, ReligionId, Ac_Year, BlkCd, VilCd, SchCd, AdmnNo, BPL_YN, CurClass, DisabilityId, Stream, Email, Mobile, ClSec, Status, SRNNo, TransportFacility, Location, adminType, Password)
VALUES ('Rohan Singh', 'Vijay Singh', 'Kiran Devi', '2002-07-21', '1', '2', '1', '2016-17', '060701', '060701001', '06070100101', 'A103', 'Y', '10', '0', 'General', 'vijay@example.com', '9876522222', 'A', 'InSchool', '1003', 'No', 'Demo Village', 'New', 'parent456');

INSERT INTO SMSAPI (schcd, Email, HashCode, APIKey, URL, Sender, Status)
VALUES ('06070100101', 'school1@example.com', 'demo-hash', 'demo-key', 'http://localhost:9191/send/', 'DEMOSC', 'Inactive');

INSERT INTO Steps_AssignClass (UserName, Schcd, AssignClass, Ac_Year, Section, stream) VALUES ('teacher1', '06070100101', '10', '2016-17', 'A', 'General');
INSERT INTO steps_msgTemplate (Lang, msgTitle, message, schcd) VALUES ('English', 'Holiday', 'The school stays closed tomorrow.', '06070100101');
INSERT INTO Course (CourseName, Schcd) VALUES ('8', '06070100101');
INSERT INTO Course (CourseName, Schcd) VALUES ('10', '06070100101');
INSERT INTO Sections (Section, Schcd) VALUES ('A', '06070100101');
INSERT INTO StreamDetail (Stream, Schcd) VALUES ('General', '06070100101');
INSERT INTO Steps_Location (Location, Schcd) VALUES ('Demo Village', '06070100101');
INSERT INTO Route (RoutName, Schcd) VALUES ('Route 1', '06070100101');
INSERT INTO RouteDetails (RouteName, BusNo, Location, Schcd) VALUES ('Route 1', 'HR06-1234', 'Demo Village', '06070100101');
INSERT INTO StudentRouteDetails (RouteName, VehicalNo, Location, Schcd, SRNNo, Ac_Year) VALUES ('Route 1', 'HR06-1234', 'Demo Village', '06070100101', '1001', '2016-17');

INSERT INTO steps_attendance (schcd, stName, stFatherName, stSection, stClass, Ac_year, AttDate, status, stream, SRNNo) VALUES ('06070100101', 'Aarav Kumar', 'Ramesh Kumar', 'A', '10', '2016-17', '2016-12-01', 'Present', 'General', '1001');
INSERT INTO steps_attendance (schcd, stName, stFatherName, stSection, stClass, Ac_year, AttDate, status, stream, SRNNo) VALUES ('06070100101', 'Aarav Kumar', 'Ramesh Kumar', 'A', '10', '2016-17', '2016-12-02', 'Absent', 'General', '1001');
INSERT INTO steps_attendance (schcd, stName, stFatherName, stSection, stClass, Ac_year, AttDate, status, stream, SRNNo) VALUES ('06070100101', 'Aarav Kumar', 'Ramesh Kumar', 'A', '10', '2016-17', '2017-01-09', 'Present', 'General', '1001');
INSERT INTO steps_academicprogress (Marks, grade, Subject, Remarks, ExamType, ExamMonth, SchCd, SRNNo, Ac_year) VALUES ('78', 'B', 'Maths', 'Good', 'Monthly', 'Nov', '06070100101', '1001', '2016-17');
INSERT INTO steps_academicprogress (Marks, grade, Subject, Remarks, ExamType, ExamMonth, SchCd, SRNNo, Ac_year) VALUES ('85', 'A', 'Science', 'Very good', 'Monthly', 'Dec', '06070100101', '1001', '2016-17');
INSERT INTO SchHomeWork (TchID, Schcd, stClass, stSection, stream, Subject, HomeWork, WorkDate, Ac_year) VALUES ('teacher1', '06070100101', '10', 'A', 'General', 'Maths', 'Exercise 4.2, questions 1 to 5.', '2016-12-01 14:00:00', '2016-17');
INSERT INTO Steps_SchoolDairy (schcd, TchId, SRNNo, Message, MsgDate, ac_year) VALUES ('06070100101', 'teacher1', '1001', 'Please sign the test copy.', '2016-12-02 13:00:00', '2016-17');

-- the block's schools, as the app's own reference data (src/main/assets/masters.sql) holds them
INSERT INTO Steps_Block (blkcd, BLKNAME) VALUES ('060701', 'Demo Block');
INSERT INTO Steps_Cluster (clucd, CLUNAME) VALUES ('0607010001', 'Demo Cluster'), ('0607010002', 'North Cluster');
INSERT INTO Steps_Village (vilcd, VILNAME) VALUES ('060701001', 'Demo Village'), ('060701002', 'North Village');
INSERT INTO Steps_School (schcd, schname) VALUES ('06070100101', 'Govt Sr Sec School Demo'), ('06070100102', 'Govt Primary School Demo'), ('06070100201', 'Public School North');
INSERT INTO Steps_Master (schcd, ac_year, SUPVAR1, Mobile1, Mobile2, Email, blkcd, clucd, vilcd, schcat, schmgt) VALUES
    ('06070100101', '2016-17', 'DSE101', '9876500001', '9876500011', 'school1@example.com', '060701', '0607010001', '060701001', 1, 1),
    ('06070100102', '2016-17', 'DSE102', '9876500021', '9876500022', 'school2@example.com', '060701', '0607010001', '060701001', 2, 1),
    ('06070100201', '2016-17', 'DSE201', '9876500031', '9876500032', 'school3@example.com', '060701', '0607010002', '060701002', 1, 5);
