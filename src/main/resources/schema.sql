CREATE TABLE IF NOT EXISTS account (
    id INT PRIMARY KEY,
    jiqiren INT
);
