-- Schema of the app's SQL Server database: every table and column the joined code reads or writes.
-- Plain T-SQL DDL (also run by the stand-in server in stubs/ on H2 in MODE=MSSQLServer).

CREATE TABLE userLogin (
    UserId INT IDENTITY(1,1) PRIMARY KEY,
    UserName NVARCHAR(100),
    Password NVARCHAR(100),
    AccStatus VARCHAR(20),
    AccType VARCHAR(20),
    Email NVARCHAR(100),
    Phone VARCHAR(20),
    Schcd VARCHAR(20),
    IsAttendance VARCHAR(10),
    IsSMS VARCHAR(10),
    blkcd VARCHAR(20),
    totalSMS INT,
    SchInitial NVARCHAR(20),
    isEmailNote VARCHAR(10),
    Village NVARCHAR(100),
    block NVARCHAR(100),
    city NVARCHAR(100),
    State NVARCHAR(100),
    Schcat VARCHAR(20),
    schmgt VARCHAR(20),
    SchName NVARCHAR(200),
    Address NVARCHAR(300),
    District NVARCHAR(100)
);

CREATE TABLE Steps_studata (
    stuid INT IDENTITY(1,1) PRIMARY KEY,
    StudentName NVARCHAR(100),
    FatherName NVARCHAR(100),
    MotherName NVARCHAR(100),
    DOB DATETIME,
    GenderId VARCHAR(10),
    SocialCatId VARCHAR(10),
    ReligionId VARCHAR(10),
    Ac_Year VARCHAR(10),
    BlkCd VARCHAR(20),
    VilCd VARCHAR(20),
    SchCd VARCHAR(20),
    AdmnNo VARCHAR(20),
    BPL_YN VARCHAR(10),
    CurClass VARCHAR(10),
    DisabilityId VARCHAR(10),
    Stream NVARCHAR(50),
    Email NVARCHAR(100),
    Mobile VARCHAR(20),
    ClSec VARCHAR(10),
    Status VARCHAR(20),
    SRNNo VARCHAR(20),
    TransportFacility VARCHAR(10),
    Location NVARCHAR(200),
    adminType VARCHAR(20),
    Password NVARCHAR(100),
    StudentUID VARCHAR(20),
    AadhaarId VARCHAR(20)
);

CREATE TABLE SMSAPI (
    APIId INT IDENTITY(1,1) PRIMARY KEY,
    schcd VARCHAR(20),
    Email NVARCHAR(100),
    HashCode NVARCHAR(200),
    APIKey NVARCHAR(200),
    URL NVARCHAR(300),
    Sender VARCHAR(20),
    Status VARCHAR(20)
);

CREATE TABLE Steps_AssignClass (
    assignid INT IDENTITY(1,1) PRIMARY KEY,
    UserName NVARCHAR(100),
    Schcd VARCHAR(20),
    AssignClass VARCHAR(10),
    Ac_Year VARCHAR(10),
    Section VARCHAR(10),
    stream NVARCHAR(50)
);

CREATE TABLE steps_msgTemplate (
    tmpId INT IDENTITY(1,1) PRIMARY KEY,
    Lang NVARCHAR(20),
    msgTitle NVARCHAR(200),
    message NVARCHAR(MAX),
    schcd VARCHAR(20)
);

CREATE TABLE Steps_SchoolDairy (
    entryId INT IDENTITY(1,1) PRIMARY KEY,
    schcd VARCHAR(20),
    TchId NVARCHAR(100),
    SRNNo VARCHAR(20),
    Message NVARCHAR(MAX),
    MsgDate DATETIME,
    ac_year VARCHAR(10)
);

CREATE TABLE Steps_Location (
    LocId INT IDENTITY(1,1) PRIMARY KEY,
    Location NVARCHAR(200),
    Schcd VARCHAR(20)
);

CREATE TABLE Route (
    RouteId INT IDENTITY(1,1) PRIMARY KEY,
    RoutName NVARCHAR(100),
    Schcd VARCHAR(20)
);

CREATE TABLE RouteDetails (
    RouteMapId INT IDENTITY(1,1) PRIMARY KEY,
    RouteName NVARCHAR(100),
    BusNo NVARCHAR(50),
    Location NVARCHAR(200),
    Schcd VARCHAR(20)
);

CREATE TABLE Course (
    CourseId INT IDENTITY(1,1) PRIMARY KEY,
    CourseName NVARCHAR(50),
    Schcd VARCHAR(20)
);

CREATE TABLE Sections (
    SectionId INT IDENTITY(1,1) PRIMARY KEY,
    Section NVARCHAR(10),
    Schcd VARCHAR(20)
);

CREATE TABLE StreamDetail (
    StreamId INT IDENTITY(1,1) PRIMARY KEY,
    Stream NVARCHAR(50),
    Schcd VARCHAR(20)
);

CREATE TABLE steps_attendance (
    AttandID INT IDENTITY(1,1) PRIMARY KEY,
    schcd VARCHAR(20),
    stName NVARCHAR(100),
    stFatherName NVARCHAR(100),
    stSection VARCHAR(10),
    stClass VARCHAR(10),
    Ac_year VARCHAR(10),
    AttDate DATE,
    status VARCHAR(20),
    stream NVARCHAR(50),
    SRNNo VARCHAR(20)
);

CREATE TABLE steps_academicprogress (
    accId INT IDENTITY(1,1) PRIMARY KEY,
    Marks VARCHAR(10),
    grade VARCHAR(10),
    Subject NVARCHAR(100),
    Remarks NVARCHAR(200),
    ExamType NVARCHAR(50),
    ExamMonth NVARCHAR(20),
    SchCd VARCHAR(20),
    SRNNo VARCHAR(20),
    Ac_year VARCHAR(10)
);

CREATE TABLE SchHomeWork (
    workId INT IDENTITY(1,1) PRIMARY KEY,
    TchID NVARCHAR(100),
    Schcd VARCHAR(20),
    stClass VARCHAR(10),
    stSection VARCHAR(10),
    stream NVARCHAR(50),
    Subject NVARCHAR(100),
    HomeWork NVARCHAR(MAX),
    WorkDate DATETIME,
    Ac_year VARCHAR(10)
);

CREATE TABLE SchNoticeBoard (
    imgid INT IDENTITY(1,1) PRIMARY KEY,
    Notice NVARCHAR(200),
    NoticeDesc NVARCHAR(MAX),
    imgCont VARBINARY(MAX),
    UserId NVARCHAR(100),
    schcd VARCHAR(20),
    ac_year VARCHAR(10),
    Dated DATETIME
);

CREATE TABLE StudentImg (
    imgid INT IDENTITY(1,1) PRIMARY KEY,
    imgCont VARBINARY(MAX),
    UserId NVARCHAR(100),
    schcd VARCHAR(20),
    SRNNo VARCHAR(20),
    ac_year VARCHAR(10)
);

CREATE TABLE StudentRouteDetails (
    RouteStudentId INT IDENTITY(1,1) PRIMARY KEY,
    RouteName NVARCHAR(100),
    VehicalNo NVARCHAR(50),
    Location NVARCHAR(200),
    Schcd VARCHAR(20),
    SRNNo VARCHAR(20),
    Ac_Year VARCHAR(10)
);

CREATE TABLE SchoolEvents (
    imgid INT IDENTITY(1,1) PRIMARY KEY,
    Event NVARCHAR(200),
    eventDesc NVARCHAR(MAX),
    imgCont VARBINARY(MAX),
    UserId NVARCHAR(100),
    schcd VARCHAR(20),
    Dated DATETIME,
    ac_year VARCHAR(10)
);

-- Sync screens

CREATE TABLE wcd_sexratio (
    AWCCD VARCHAR(20),
    CRLCD VARCHAR(20),
    AWWName NVARCHAR(100),
    Ac_year VARCHAR(10),
    sxmonth NVARCHAR(20),
    sxTotal INT,
    sxMale INT,
    sxFemale INT,
    sxCurrentRatio BIGINT,
    sxCummRatio BIGINT
);

CREATE TABLE WCD_ReadinessAns (
    Category NVARCHAR(100),
    RDNID INT,
    AnsOpt NVARCHAR(50),
    AWCCD VARCHAR(20),
    CRLCD VARCHAR(20),
    worker NVARCHAR(100),
    RDNMonth NVARCHAR(20),
    Ac_year VARCHAR(10)
);

CREATE TABLE WCD_DevIndicator (
    AssessForm NVARCHAR(100),
    AvgAtt INT,
    CatA INT,
    CatB INT,
    CatC INT,
    CatD INT,
    AWCCD VARCHAR(20),
    CRLCD VARCHAR(20),
    worker NVARCHAR(100),
    Months NVARCHAR(20),
    Ac_year VARCHAR(10)
);

CREATE TABLE wcd_infraAnswer (
    infraId INT,
    AnsOpt NVARCHAR(50),
    AWCCD VARCHAR(20),
    CRLCD VARCHAR(20),
    worker NVARCHAR(100),
    Months NVARCHAR(20),
    Ac_year VARCHAR(10)
);

CREATE TABLE wcd_coloursAns (
    ColId INT,
    AnsOpt NVARCHAR(50),
    colours NVARCHAR(50),
    Levels NVARCHAR(20),
    Months NVARCHAR(20),
    AWCCD VARCHAR(20),
    CRLCD VARCHAR(20),
    AWWName NVARCHAR(100),
    ChildName NVARCHAR(100),
    Ac_year VARCHAR(10)
);

CREATE TABLE wcd_NumbersAns (
    NumId INT,
    AnsOpt NVARCHAR(50),
    Levels NVARCHAR(20),
    Months NVARCHAR(20),
    AWCCD VARCHAR(20),
    CRLCD VARCHAR(20),
    AWWName NVARCHAR(100),
    ChildName NVARCHAR(100),
    Ac_year VARCHAR(10)
);

CREATE TABLE wcd_MonthlyThemeAns (
    ThemeId INT,
    AnsOpt NVARCHAR(50),
    Levels NVARCHAR(20),
    Months NVARCHAR(20),
    AWCCD VARCHAR(20),
    CRLCD VARCHAR(20),
    AWWName NVARCHAR(100),
    ChildName NVARCHAR(100),
    Ac_year VARCHAR(10)
);

CREATE TABLE wcd_OppositesAns (
    OppId INT,
    AnsOpt NVARCHAR(50),
    Opposites NVARCHAR(50),
    Levels NVARCHAR(20),
    Months NVARCHAR(20),
    AWCCD VARCHAR(20),
    CRLCD VARCHAR(20),
    AWWName NVARCHAR(100),
    ChildName NVARCHAR(100),
    Ac_year VARCHAR(10)
);

CREATE TABLE wcd_ShapesAns (
    ShapeId INT,
    AnsOpt NVARCHAR(50),
    Levels NVARCHAR(20),
    Months NVARCHAR(20),
    AWCCD VARCHAR(20),
    CRLCD VARCHAR(20),
    AWWName NVARCHAR(100),
    ChildName NVARCHAR(100),
    Ac_year VARCHAR(10)
);

CREATE TABLE WCD_Survery (
    SChild INT,
    AWCCD VARCHAR(20),
    CRLCD VARCHAR(20),
    AWWName NVARCHAR(100),
    QMonth NVARCHAR(20),
    TotScoreECE INT,
    AvgScoreReadiness FLOAT,
    FinalScore FLOAT,
    AvgColor INT,
    AvgNumber INT,
    AvgMonthlyTheme INT,
    AvgOpposite INT,
    AvgShape INT,
    Ac_year VARCHAR(10)
);

-- Messaging to parents
CREATE TABLE steps_Results (
    ResultId INT IDENTITY(1,1) PRIMARY KEY,
    SRNNo VARCHAR(20),
    MarksPer VARCHAR(10),
    Grade VARCHAR(10),
    Result NVARCHAR(20),
    Status VARCHAR(20),
    Ac_year VARCHAR(10),
    SchCd VARCHAR(20),
    stClass VARCHAR(10),
    stSection VARCHAR(10),
    stream NVARCHAR(50),
    ExamType NVARCHAR(50),
    ExamMonth NVARCHAR(20)
);

CREATE TABLE steps_smcmember (
    memId INT IDENTITY(1,1) PRIMARY KEY,
    memPhone VARCHAR(20),
    Schcd VARCHAR(20)
);

CREATE TABLE steps_sarpanch (
    sarId INT IDENTITY(1,1) PRIMARY KEY,
    Phone VARCHAR(20),
    vilcd VARCHAR(20)
);

-- Attendance
CREATE TABLE EmpFinger (
    FingerId INT IDENTITY(1,1) PRIMARY KEY,
    EmpNo INT,
    Dated DATE,
    Schcd VARCHAR(20),
    FingerPrint VARBINARY(MAX)
);

-- no key column: schMarkBioAttendance inserts its eight values by position
CREATE TABLE EmpAttendance (
    EmpNo INT,
    Schcd VARCHAR(20),
    AttendDate DATE,
    AttendInTime VARCHAR(20),
    AttendOutTime VARCHAR(20),
    WorkingHour INT,
    Attendance VARCHAR(20),
    Status VARCHAR(20)
);

-- Admin

CREATE TABLE Steps_Master (
    schcd VARCHAR(20),
    ac_year VARCHAR(10),
    SUPVAR1 VARCHAR(20),
    Mobile1 VARCHAR(20),
    Mobile2 VARCHAR(20),
    Email NVARCHAR(100),
    blkcd VARCHAR(20),
    clucd VARCHAR(20),
    vilcd VARCHAR(20),
    schcat INT,
    schmgt INT
);

CREATE TABLE Steps_School (
    schcd VARCHAR(20) PRIMARY KEY,
    schname NVARCHAR(200)
);

CREATE TABLE Steps_Block (
    blkcd VARCHAR(20) PRIMARY KEY,
    BLKNAME NVARCHAR(100)
);

CREATE TABLE Steps_Cluster (
    clucd VARCHAR(20) PRIMARY KEY,
    CLUNAME NVARCHAR(100)
);

CREATE TABLE Steps_Village (
    vilcd VARCHAR(20) PRIMARY KEY,
    VILNAME NVARCHAR(100)
);

CREATE TABLE steps_teacher (
    TCHCD VARCHAR(20),
    schcd VARCHAR(20),
    TCHNAME NVARCHAR(100),
    SEX VARCHAR(5),
    DOB DATETIME,
    CASTE INT,
    CATEGORY INT,
    YOJ VARCHAR(10),
    QUAL_ACAD INT,
    QUAL_PROF INT,
    MAIN_TAUGHT1 INT,
    WORKINGSINCE VARCHAR(10),
    AADHAAR VARCHAR(20),
    MOBILE VARCHAR(20),
    Email NVARCHAR(100)
);

CREATE TABLE Steps_TCHCASTE (TCHCASTE_ID INT PRIMARY KEY, TCHCASTE_DESC NVARCHAR(100));
CREATE TABLE Steps_TCHCAT (TCHCAT_ID INT PRIMARY KEY, TCHCAT_DESC NVARCHAR(100));
CREATE TABLE STEPS_TCHSUBTAUGHT (TCHSUBTAUGHT_ID INT PRIMARY KEY, TCHSUBTAUGHT_DESC NVARCHAR(100));
CREATE TABLE STEPS_TCHAQUAL (TCHAQUAL_ID INT PRIMARY KEY, TCHAQUAL_DESC NVARCHAR(100));
CREATE TABLE STEPS_TCHPQUAL (TCHPQUAL_ID INT PRIMARY KEY, TCHPQUAL_DESC NVARCHAR(100));

CREATE TABLE eventImg (
    id INT IDENTITY(1,1) PRIMARY KEY,
    ImgName NVARCHAR(200),
    Img NVARCHAR(MAX)
);

-- School administration
-- EmpDetails also serves the Attendance screens (staff attendance, fingerprint enrolment)
CREATE TABLE EmpDetails (
    Eno INT PRIMARY KEY,
    EmpName NVARCHAR(100),
    FatherName NVARCHAR(100),
    WorkType NVARCHAR(50),
    Salary NVARCHAR(20),
    Designation NVARCHAR(50),
    Email NVARCHAR(100),
    Mobile VARCHAR(20),
    Schcd VARCHAR(20),
    Status VARCHAR(20),
    ProfileImage VARBINARY(MAX)
);

CREATE TABLE UserLocation (
    UserLocId INT IDENTITY(1,1) PRIMARY KEY,
    schcd VARCHAR(20),
    mobile VARCHAR(20),
    Lat VARCHAR(30),
    Log VARCHAR(30),
    LocationAt NVARCHAR(50)
);

CREATE TABLE loginhistory (
    LogId INT IDENTITY(1,1) PRIMARY KEY,
    Email NVARCHAR(100),
    Locations NVARCHAR(200),
    logdate NVARCHAR(50)
);
