function backBtnClick() {
    window.location.href = 'sgpassportscheme://back';
}
